/*
 * Defines the base type that each diagram provider extends: subclasses supply an ID, a name, a
 * data model and the visibility, element, file-resolution and relationship managers. The other
 * hooks fall back to defaults such as no scope manager, no edge policy, empty action arrays and
 * one shared color manager. Providers are registered through the extension point held in
 * DIAGRAM_PROVIDER, and findByID picks one of them by its ID. The default message-bus listener
 * refreshes a given graph's views after PSI document transactions.
 */
package com.intellij.diagram;

import com.intellij.diagram.actions.DiagramCreateNewElementAction;
import com.intellij.diagram.actions.DiagramCreateNewNodeElementAction;
import com.intellij.diagram.actions.DiagramNodeIntentionAction;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiDocumentTransactionListener;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.messages.MessageBusListener;
import com.intellij.util.messages.Topic;

import java.util.Collection;

import javax.swing.Icon;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DiagramProvider<T> {

  /**
   * Should match [a-zA-Z0-9_-]*.
   *
   * @return unique id identifying this provider.
   */
  @NotNull
  @Pattern("[a-zA-Z0-9_-]*")
  public abstract String getID();

  @Nullable
  public static <T> DiagramProvider<T> findByID(@Nullable final String id) {
    // Scans the registered providers in order and returns the first whose ID equals the argument,
    // cast without a check to the caller's element type; an ID that matches no provider yields
    // null.
    return (DiagramProvider<T>)DIAGRAM_PROVIDER.findFirstSafe( it -> it.getID().equals(id) );
  }

  @NotNull
  public abstract @NlsContexts.Label String getPresentableName();

  @NotNull
  public @NlsContexts.Label String getRefinedPresentableName(@Nullable T element, @NotNull Collection<T> additionalElements) {
    // The element and the additional elements are ignored by default, so the label is just the
    // plain presentable name.
    return getPresentableName();
  }

  @NotNull
  public @Nls String getActionName(boolean popup) {
    return DiagramBundle.message("uml.action.name");
  }

  @NotNull
  public Icon getActionIcon(boolean popup) {
    return AllIcons.FileTypes.Diagram;
  }

  @NotNull
  public abstract DiagramDataModel<T> createDataModel(@NotNull Project project, @Nullable T element, @Nullable VirtualFile file,
                                                      @NotNull DiagramPresentationModel presentationModel);

  @NotNull
  public abstract DiagramVisibilityManager createVisibilityManager();

  @Nullable
  public DiagramScopeManager<T> createScopeManager(@NotNull Project project) {
    // Null by default, meaning this provider offers no scope manager.
    return null;
  }

  @NotNull
  public DiagramNodeContentManager createNodeContentManager() {
    // The default logs a warning and delegates to the deprecated getter, whose own default calls
    // back here, so a subclass overrides at least one of the two.
    Logger.getInstance(DiagramProvider.class).warn("createNodeContentManager should be overriden to return new instance each time");
    return getNodeContentManager();
  }

  @Nullable
  public DiagramPresentationModel createPresentationModel(@NotNull Project project, @NotNull final Graph2D graph) {
    return null;
  }

  /** @deprecated use {@link #createNodeContentManager()} */
  @Deprecated
  @NotNull
  public DiagramNodeContentManager getNodeContentManager() {
    return createNodeContentManager();
  }

  public DiagramCategory @NotNull [] getAllContentCategories() {
    // Goes through the deprecated getter, so with the default wiring each call reads its
    // categories from a freshly created content manager.
    return getNodeContentManager().getContentCategories();
  }

  @NotNull
  public abstract DiagramElementManager<T> getElementManager();

  @NotNull
  public abstract DiagramVfsResolver<T> getVfsResolver();

  @NotNull
  public DiagramColorManager getColorManager() {
    // Returns one static instance shared by every provider that keeps this default.
    return DEFAULT_COLOR_MANAGER;
  }

  @NotNull
  public DiagramExtras<T> getExtras() {
    // A new default extras object is built on every call.
    return new DiagramExtras<>();
  }

  @NotNull
  public abstract DiagramRelationshipManager<T> getRelationshipManager();

  @Nullable
  public DiagramEdgeCreationPolicy<T> getEdgeCreationPolicy() {
    return null;
  }

  public AnAction @NotNull [] getCreateNewActions() {
    return DiagramCreateNewElementAction.EMPTY;
  }

  public AnAction @NotNull [] getCreateNewNodeElementActions() {
    return DiagramCreateNewNodeElementAction.EMPTY;
  }

  public DiagramNodeIntentionAction<T> @NotNull [] getNodeIntentionActions() {
    return DiagramNodeIntentionAction.EMPTY;
  }

  /**
   * @return listener interested and handling for specific events published via {@link com.intellij.util.messages.MessageBus}
   */
  @Nullable
  public MessageBusListener<?> getMessageBusListener(@NotNull final Project project, @NotNull final Graph2D graph) {
    // The default listener subscribes to PSI document transactions and does nothing when one
    // starts; only completion can trigger a refresh.
    return new MessageBusListener<PsiDocumentTransactionListener>() {
      @Override
      public @NotNull Topic<PsiDocumentTransactionListener> getTopic() {
        return PsiDocumentTransactionListener.TOPIC;
      }

      @Override
      public @NotNull PsiDocumentTransactionListener getListener() {
        return new PsiDocumentTransactionListener() {
          @Override
          public void transactionStarted(@NotNull final Document doc, @NotNull final PsiFile file) {
          }

          @Override
          public void transactionCompleted(@NotNull final Document doc, @NotNull final PsiFile file) {
            // The changed document itself is not checked; if any file selected in this project's
            // editors is a diagram file, the graph views are updated once and the scan stops.
            for (VirtualFile vf : FileEditorManager.getInstance(project).getSelectedFiles()) {
              final FileTypeRegistry ftr = FileTypeRegistry.getInstance();
              if (ftr.isFileOfType (vf, DiagramFileType.INSTANCE)) {
                graph.updateViews();
                break;
              }
            }
          }
        };
      }
    };
  }

  /**
   * Extension point under which provider implementations are registered; findByID searches it.
   */
  @NotNull
  public static final ExtensionPointName<DiagramProvider<?>> DIAGRAM_PROVIDER = new ExtensionPointName<>("com.intellij.diagram.Provider");

  /**
   * Shared user-data key named diagram.original.element, with Object as its value type.
   */
  @NotNull
  public static final Key<Object> ORIGINAL_ELEMENT = Key.create("diagram.original.element");
  @NotNull
  private static final DiagramColorManager DEFAULT_COLOR_MANAGER = new DiagramColorManagerBase();
}
