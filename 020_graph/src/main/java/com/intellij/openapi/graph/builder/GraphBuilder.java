/*
 * Contract for an object that maps model objects N and E to graph Nodes and Edges and back. It
 * owns their Graph2D, view, zoom and presentation model, and it refreshes graph, view and
 * realizers. It also holds user data and can be disposed. The no-argument overloads call the
 * abstract ones with fixed flags: updateGraph() passes true and updateView() passes false.
 * getActiveMode returns getEditMode unless overridden.
 */
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.event.GraphBuilderListener;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.Overview;
import com.intellij.openapi.graph.view.ViewMode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Build user data hierarchy, visual model and all layers using the information contained in {@link GraphDataModel} and {@link GraphPresentationModel}.
 * Provide topology and layout operations.
 *
 * @see GraphPresentationModel
 * @see GraphDataModel
 */
public abstract class GraphBuilder<N, E> extends UserDataHolderBase implements UserDataHolder, Disposable {
  /**
   * Lowest and highest zoom factors, 0.1 and 20.0.
   */
  public static final double MIN_ZOOM = 0.1;
  public static final double MAX_ZOOM = 20.0;

  @NotNull
  public abstract Project getProject();

  @NotNull
  public abstract Graph2D getGraph();

  @NotNull
  public abstract Graph2DView getView();

  /**
   * No overview component by default; subclasses may return one.
   */
  @Nullable
  public Overview getOverview() {
    return null;
  }

  @NotNull
  public abstract GraphDataModel<N, E> getGraphDataModel();

  @NotNull
  public abstract GraphPresentationModel<N, E> getGraphPresentationModel();

  public abstract double getZoom();

  public abstract void setZoom(double zoom);

  public abstract void setZoom(double zoom, boolean animated);

  public abstract void fitContent();

  public abstract void updateGraph(boolean useQueue);

  /**
   * Requests the update with useQueue set to true.
   */
  public void updateGraph() {
    updateGraph(true);
  }

  public abstract void updateDataModel();

  public abstract void updateView(boolean needUpdateRealizers);

  /**
   * Refreshes the view without updating realizers.
   */
  public void updateView() {
    updateView(false);
  }

  /**
   * Update realizers
   */
  public abstract void updateRealizers(boolean updateContent);

  public abstract void queueUpdate();

  public abstract void initialize();

  @Nullable
  public abstract String getNodeName(@Nullable N node);

  @Nullable
  public abstract String getEdgeName(@Nullable E edge);

  /**
   * May return null for an object with no node. GraphUtil skips such objects when measuring.
   */
  @Nullable
  public abstract Node getNode(@Nullable N nodeObject);

  @Nullable
  public abstract Edge getEdge(@Nullable E edgeObject);

  /**
   * Reverse mapping; a null result makes getSelectedNodes leave that graph node out.
   */
  @Nullable
  public abstract N getNodeObject(@Nullable Node node);

  @Nullable
  public abstract E getEdgeObject(@Nullable Edge edge);

  /**
   * Attach a custom updater.
   *
   * @param updater Implementation
   */
  public abstract void addCustomUpdater(@NotNull final CustomGraphUpdater updater);

  /**
   * Return active mode.
   *
   * @return EditMode - active mode.
   */
  @NotNull
  public abstract EditMode getEditMode();

  /**
   * Gives the edit mode as the active mode unless a subclass chooses another.
   */
  @NotNull
  public ViewMode getActiveMode() {
    return getEditMode();
  }

  public abstract boolean isCellEditing();

  /**
   * Returns collection of node objects
   *
   * @return collection of node objects
   */
  @NotNull
  public abstract Collection<N> getNodeObjects();

  /**
   * Returns collection of edge objects
   *
   * @return collection of edge objects
   */
  @NotNull
  public abstract Collection<E> getEdgeObjects();

  /**
   * GraphUtil calls this for each node it prunes, looping over an array copy of getNodeObjects.
   */
  public abstract boolean removeNode(@Nullable N node);

  public abstract boolean removeEdge(@Nullable E edge);

  /**
   * The parent disposable ties the listener's registration to that parent's lifetime.
   */
  public abstract void addGraphBuilderListener(@NotNull GraphBuilderListener listener, @NotNull Disposable parentDisposable);

  public abstract void removeGraphBuilderListener(@NotNull GraphBuilderListener listener);
}
