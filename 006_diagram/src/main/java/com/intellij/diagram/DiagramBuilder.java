package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphDataModel;
import com.intellij.openapi.ui.popup.JBPopup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph builder of a diagram: it shows the provider's data model with the diagram's
 * presentation model.
 */
public abstract class DiagramBuilder extends GraphBuilder<DiagramNode<?>, DiagramEdge<?>> {
  /**
   * Each field is read and written on its own, so volatile is enough for a value set on one thread
   * to be seen on another.
   */
  private volatile boolean myAllowEdgeCreation;
  private volatile boolean myPopupMode;
  @Nullable private volatile DiagramFileEditor myEditor;
  @Nullable private volatile JBPopup myPopup;

  @SuppressWarnings("rawtypes")
  @NotNull
  public abstract DiagramProvider getProvider();

  @SuppressWarnings("rawtypes")
  @NotNull
  public abstract DiagramDataModel getDataModel();

  @NotNull
  public abstract DiagramPresentationModel getPresentationModel();

  @NotNull
  public abstract EditorColorsScheme getColorScheme();

  /** Rebuilds the graph, first refreshing the data model if asked, then laying it out again if asked. */
  public abstract void update(boolean updateDataModel, boolean relayout);

  /** Rebuilds the graph from the refreshed data model, keeping the layout. */
  public void update() {
    update(true, false);
  }

  public abstract void relayout();

  @NotNull
  public GraphBuilder<DiagramNode<?>, DiagramEdge<?>> getGraphBuilder() {
    // The builder is its own graph builder.
    return this;
  }

  @Override
  @NotNull
  public DiagramPresentationModel getGraphPresentationModel() {
    // The generic graph code draws with the diagram's presentation model.
    return getPresentationModel();
  }

  /** Edges join the nodes the diagram edges name. */
  @Override
  @NotNull
  public GraphDataModel<DiagramNode<?>, DiagramEdge<?>> getGraphDataModel() {
    // A new stateless model on each call; it only reads the two ends of each edge.
    return new GraphDataModel<>() {
      @Override
      public DiagramNode<?> getSourceNode(@NotNull DiagramEdge<?> edge) {
        return edge.getSource();
      }

      @Override
      public DiagramNode<?> getTargetNode(@NotNull DiagramEdge<?> edge) {
        return edge.getTarget();
      }
    };
  }

  /**
   * Off until setAllowEdgeCreation(true) is called.
   */
  public boolean doAllowEdgeCreation() {
    return myAllowEdgeCreation;
  }

  public void setAllowEdgeCreation(boolean allow) {
    myAllowEdgeCreation = allow;
  }

  public boolean isPopupMode() {
    return myPopupMode;
  }

  public void setPopupMode(boolean popupMode) {
    myPopupMode = popupMode;
  }

  /** The editor showing this diagram, or null while it is shown in none (e.g. in a popup). */
  @Nullable
  public DiagramFileEditor getEditor() {
    return myEditor;
  }

  public void setEditor(@Nullable DiagramFileEditor editor) {
    myEditor = editor;
  }

  /** The popup showing this diagram, or null when it is not shown in a popup. */
  @Nullable
  public JBPopup getPopup() {
    return myPopup;
  }

  public void setPopup(@Nullable JBPopup popup) {
    myPopup = popup;
  }

  /** A snapshot of this diagram's state. */
  @NotNull
  public DiagramState getPresentation() {
    return DiagramState.makeBuilderSnapshot(this);
  }

  public void setSelected(@NotNull DiagramNode<?> node, boolean selected) {
    Node graphNode = getNode(node);
    // A diagram node that has no node in the graph is ignored.
    if (graphNode != null) getGraph().setSelected(graphNode, selected);
  }

  /** Tells the other builders showing this diagram's elements to update. */
  public abstract void notifyOtherBuilders();
}
