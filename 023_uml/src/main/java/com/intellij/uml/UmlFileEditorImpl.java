package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramFileEditor;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.graph.GraphUtil;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor of a diagram file: it shows the builder's view and answers data requests for the
 * diagram and its selected nodes.
 */
public final class UmlFileEditorImpl extends UserDataHolderBase implements DiagramFileEditor {
  @NotNull private final VirtualFile myFile;
  @NotNull private final DiagramBuilder myBuilder;
  /**
   * Starts true and is cleared by the first isOpenedForTheFirstTime call; later calls see false.
   */
  private volatile boolean myOpenedForTheFirstTime = true;

  public UmlFileEditorImpl(@NotNull VirtualFile file, @NotNull DiagramBuilder builder) {
    myFile = file;
    myBuilder = builder;
    // The builder points back at this editor until dispose sets that link to null.
    builder.setEditor(this);
    // settings saved when the editor was closed to be reopened come back
    ReopenInfo.apply(file, builder, builder.getDataModel().getOriginalElement());
  }

  /** Whether the file names a provider that is not installed, so an empty diagram is shown. */
  public boolean isUnknownProvider() {
    return myBuilder.getProvider() instanceof EmptyDiagramProvider;
  }

  /** The data of a diagram: its builder and project, then what the provider's extras give for the selected nodes. */
  @SuppressWarnings("unchecked")
  @Nullable
  public static Object getData(@NotNull @NonNls String dataId, @NotNull DiagramBuilder builder) {
    // The builder and the project are answered here, so the provider's extras are never asked for
    // these two ids.
    if (AbstractLayoutAction.GRAPH_BUILDER.is(dataId)) return builder;
    if (CommonDataKeys.PROJECT.is(dataId)) return builder.getProject();
    // The cast through List<?> only changes the static type; the elements are not checked.
    List<DiagramNode<Object>> nodes = (List<DiagramNode<Object>>)(List<?>)GraphUtil.getSelectedNodes(builder);
    return builder.getProvider().getExtras().getData(dataId, nodes, builder);
  }

  @Override
  public @Nullable Object getData(@NotNull @NonNls String dataId) {
    return getData(dataId, myBuilder);
  }

  @Override
  public JComponent getComponent() {
    return myBuilder.getView().getCanvasComponent();
  }

  @Override
  public String getName() {
    return "UML";
  }

  @Override
  public @NotNull Collection<DocumentReference> getDocumentReferences() {
    return Collections.emptyList();
  }

  @Override
  public boolean isInitialized() {
    return myBuilder.getDataModel().isModelInitializationFinished();
  }

  @Override
  public boolean isEditable() {
    return !isUnknownProvider();
  }

  @Override
  public @NotNull VirtualFile getOriginalVirtualFile() {
    return myFile;
  }

  @Override
  public @Nullable Object getOriginalElement() {
    return myBuilder.getDataModel().getOriginalElement();
  }

  @Override
  public @NotNull DiagramBuilder getBuilder() {
    return myBuilder;
  }

  @Override
  public void setUmlState(@Nullable DiagramState state) {
    // A null state leaves the diagram as it is.
    if (state != null) state.restoreTo(myBuilder);
  }

  /** The editor's state is the diagram's state. */
  @Override
  public void setState(@NotNull FileEditorState state) {
    // Any other kind of editor state is ignored.
    if (state instanceof DiagramState) setUmlState((DiagramState)state);
  }

  /** True until asked once. */
  @Override
  public boolean isOpenedForTheFirstTime() {
    boolean first = myOpenedForTheFirstTime;
    myOpenedForTheFirstTime = false;
    return first;
  }

  /** A saved diagram file gets the diagram's state back; one of a provider that is not installed is left as it was. */
  @Override
  public void dispose() {
    if (!(myFile instanceof UmlVirtualFileSystem.UmlVirtualFile) && !isUnknownProvider()) myBuilder.getPresentation().saveTo(myFile, myBuilder.getProject());
    ReopenInfo.copyIfNeeded(myFile, myBuilder);
    // The link back to the editor is cleared before the builder is disposed.
    myBuilder.setEditor(null);
    // the diagram closes with its editor; opening its file again builds it anew
    Disposer.dispose(myBuilder);
  }
}
