/*
 * Stands in for a diagram provider that cannot be found, answering every diagram query with
 * nothing. Its element manager accepts no object as a node, its resolver maps no element to or
 * from a qualified name, and each data model it creates has no nodes or edges and ignores
 * additions. `getPresentableName` and the nested notification provider both read their text from
 * the shared `MESSAGE` supplier. The nested provider shows that text as an editor banner when a
 * `UmlFileEditorImpl` reports an unknown provider.
 */
package com.intellij.uml;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.BaseDiagramProvider;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotifications;
import com.intellij.ui.SimpleColoredText;
import com.intellij.uml.utils.DiagramBundle;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Placeholder provider used for diagrams whose real provider is not available.
 */
public final class EmptyDiagramProvider extends BaseDiagramProvider implements DumbAware {
  /**
   * `isAcceptableAsNode` returns false for every object, so nothing can become a node. Titles,
   * item names and tooltips are therefore never needed and all come back as null.
   */
  private final DiagramElementManager myElementManager = new AbstractDiagramElementManager() {
    @Override
    public @Nullable Object findInDataContext(@NotNull DataContext context) {
      return null;
    }

    @Override
    public boolean isAcceptableAsNode(@Nullable Object o) {
      return false;
    }

    @Override
    public @Nullable String getElementTitle(Object o) {
      return null;
    }

    public @Nullable SimpleColoredText getItemName(@Nullable Object element, @NotNull DiagramState presentation) {
      return null;
    }

    @Override
    public @Nls @Nullable String getNodeTooltip(Object o) {
      return null;
    }
  };

  /**
   * No element has a qualified name and no name resolves back to an element, so saved diagram
   * contents cannot be tied back to project elements through this resolver.
   */
  private final DiagramVfsResolver myVfsResolver  = new DiagramVfsResolver() {
    @Override
    public String getQualifiedName(@Nullable Object element) {
      return null;
    }

    @Override
    public @Nullable Object resolveElementByFQN(@NotNull String fqn, @NotNull Project project) {
      return null;
    }
  };

  @Override
  public @NotNull String getID() {
    // A fixed identifier, the same for every instance of this provider.
    return "Unknown_UML_Provider";
  }

  @Override
  public @NotNull DiagramElementManager getElementManager() {
    return myElementManager;
  }

  @Override
  public @NotNull DiagramVfsResolver getVfsResolver() {
    return myVfsResolver;
  }

  @Override
  public @NotNull String getPresentableName() {
    // The bundle text is looked up on each call through the supplier rather than once when the
    // class loads.
    return MESSAGE.get();
  }

  @Override
  public @NotNull DiagramDataModel<?> createDataModel(@NotNull Project project,
                                                      @Nullable Object element,
                                                      @Nullable VirtualFile file,
                                                      @NotNull DiagramPresentationModel presentationModel) {
    // Each call builds a fresh model in which nothing can be stored: node and edge collections are
    // empty, `addElement` returns null, and refresh and dispose do nothing.
    return new DiagramDataModel<>(project, this) {
      @Override
      public @NotNull Collection<? extends DiagramNode> getNodes() {
        return Collections.emptyList();
      }

      public @NotNull Collection<? extends DiagramEdge> getEdges() {
        return Collections.emptyList();
      }

      // No nodes exist in this model, so no real name is ever produced here.
      public @NotNull String getNodeName(@NotNull DiagramNode n) {
        return "";
      }

      @Override
      public @Nullable DiagramNode addElement(@Nullable Object element) {
        return null;
      }

      @Override
      public void refreshDataModel() {

      }

      @Override
      public @NotNull ModificationTracker getModificationTracker() {
        // The model serves as its own tracker, since `DiagramDataModel` is itself a
        // `ModificationTracker`; no method in this model changes any state.
        return this;
      }

      @Override
      public void dispose() {
      }
    };
  }

  /**
   * Shared by `getPresentableName` and the notification panel, so the provider name and the editor
   * banner always show the same text.
   */
  private static final Supplier<@Nls String> MESSAGE = DiagramBundle.messagePointer("unknown.uml.file");

  /**
   * Shows a notification on UML editors opened with an unknown provider.
   */
  public static class EditorNotificationProvider extends EditorNotifications.Provider {
    /**
     * Identifies this provider's panel among the panels that `EditorNotifications` manages for an
     * editor.
     */
    private static final Key<EditorNotificationPanel> KEY = Key.create("EmptyDiagramProvider");

    public @NotNull Key<EditorNotificationPanel> getKey() {
      return KEY;
    }

    public @Nullable JComponent createNotificationPanel(@NotNull VirtualFile file, @NotNull FileEditor editor, @NotNull Project project) {
      // A banner appears only for UML editors that flag an unknown provider. Any other editor gets
      // null, which means no panel is shown.
      if (editor instanceof UmlFileEditorImpl && ((UmlFileEditorImpl)editor).isUnknownProvider()) {
        EditorNotificationPanel panel = new EditorNotificationPanel();
        panel.setText(MESSAGE.get());
        return panel;
      }
      return null;
    }
  }
}
