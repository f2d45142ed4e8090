package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramFileEditor;
import com.intellij.diagram.DiagramNode;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.List;

/** Diagrams opened in a project as the host opens them, from the plug-ins on the class path. */
public final class Diagrams {
  static {
    PluginManagerCore.loadPlugins();
  }

  private Diagrams() {
  }

  /** The diagram file of "PROVIDER_ID/FQN"; one path is one file for the whole run, so each test takes its own. */
  public static UmlVirtualFileSystem.UmlVirtualFile file(String path) {
    // The cast fails for any other kind of file. A lookup that finds nothing passes through the
    // cast as null.
    return (UmlVirtualFileSystem.UmlVirtualFile)VirtualFileManager.getInstance().findFileByUrl("uml://" + path);
  }

  /** Opens the file in the project's editors and gives its editor. */
  public static FileEditor open(Project project, VirtualFile file) {
    // Only the first editor opened for the file is returned. true focuses it.
    return FileEditorManager.getInstance(project).openFile(file, true)[0];
  }

  /** Opens the diagram of "PROVIDER_ID/FQN" and gives its builder. */
  public static DiagramBuilder show(Project project, String path) {
    return ((DiagramFileEditor)open(project, file(path))).getBuilder();
  }

  /** An action event in the diagram: its data is what the diagram's editor or popup gives. */
  public static AnActionEvent event(DiagramBuilder builder) {
    return new AnActionEvent(id -> UmlFileEditorImpl.getData(id, builder));
  }

  /** The names of the nodes the diagram's graph shows. */
  public static List<String> shown(DiagramBuilder builder) {
    // Sorted so that tests compare against a fixed list whatever the graph order. A null element
    // becomes "null".
    return builder.getNodeObjects().stream().map(DiagramNode::getIdentifyingElement).map(String::valueOf).sorted().toList();
  }

  /** The action of the group, or of a group in it, with the text. */
  public static AnAction action(ActionGroup group, String text) {
    // Depth first: an action's own text is checked before the group's children. The first match in
    // group order wins, and null means no match at any depth.
    for (AnAction action : group.getChildren(null)) {
      if (text.equals(action.getTemplatePresentation().getText())) return action;
      if (action instanceof ActionGroup) {
        AnAction found = action((ActionGroup)action, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The node of the element in the diagram's graph. */
  public static DiagramNode<?> node(DiagramBuilder builder, Object element) {
    // Fails the test at once when the element has no node, instead of returning null.
    return builder.getNodeObjects().stream().filter(it -> it.getIdentifyingElement().equals(element)).findFirst().orElseThrow();
  }
}
