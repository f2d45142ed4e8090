/*
 * Tests the ShowUmlDiagram action end to end. The project's module index holds a module main that
 * requires java.logging, and the selected file has no module declaration. The action is enabled
 * and opens the Jigsaw module diagram of main in an editor. The checks follow the opened uml file
 * to its project, original element, provider, editor and the names of its data model's nodes.
 */
package com.intellij.uml.core.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.java.stubs.index.JavaModuleNameIndex;
import com.intellij.uml.Diagrams;
import com.intellij.uml.UmlFileEditorImpl;
import com.intellij.uml.UmlVirtualFileSystem;
import com.intellij.uml.java.jigsaw.JigsawUmlDataModelTest.Module;
import com.intellij.uml.java.jigsaw.JigsawUmlProvider;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ShowDiagramTest {
  static {
    // Plug-ins are loaded first, so the action and the Jigsaw provider can be looked up by ID.
    PluginManagerCore.loadPlugins();
  }

  @Test
  void showsTheModuleDiagramOfTheSelectedFileInAnEditor() {
    MockProject project = new MockProject();
    Module main = new Module("main").requires(new Module("java.logging"));
    JavaModuleNameIndex.getInstance().add(project, main);
    // a file of the project that holds no module declaration: the project's module is shown
    VirtualFile selected = new VirtualFile() {
      @Override public String getName() { return "Main.java"; }
      @Override public VirtualFile getParent() { return null; }
    };
    // The event answers only the project and the selected files; every other data key gives null.
    AnActionEvent e = new AnActionEvent(id -> "project".equals(id) ? project : "virtualFileArray".equals(id) ? new VirtualFile[]{selected} : null);

    AnAction action = ActionManager.getInstance().getAction("ShowUmlDiagram");
    action.update(e);
    assertTrue(e.getPresentation().isEnabled());
    action.actionPerformed(e);

    // The diagram path is the provider ID and the module name, the same form that Diagrams.file
    // takes.
    UmlVirtualFileSystem.UmlVirtualFile file = Diagrams.file(JigsawUmlProvider.ID + "/main");
    assertArrayEquals(new VirtualFile[]{file}, FileEditorManager.getInstance(project).getOpenFiles());
    assertSame(project, file.getProject());
    assertSame(main, file.getUserData(DiagramProvider.ORIGINAL_ELEMENT));
    DiagramBuilder builder = file.getBuilder();
    assertSame(DiagramProvider.findByID(JigsawUmlProvider.ID), builder.getProvider());
    // opened through the registered editor provider, which gave the diagram's editor
    assertInstanceOf(UmlFileEditorImpl.class, builder.getEditor());
    assertTrue(builder.getDataModel().isModelInitializationFinished());
    DiagramDataModel<Object> model = builder.getDataModel();
    // Node names are compared as a set, so their order does not matter. Both main and the module
    // it requires are there.
    assertEquals(Set.of("main", "java.logging"), model.getNodes().stream().map(model::getNodeName).collect(Collectors.toSet()));
  }
}
