package com.intellij.openapi.graph.builder;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.EdgeLabel;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.Graph2DSelectionEvent;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeCellEditor;
import com.intellij.openapi.graph.view.NodeRealizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GraphPresentationModel<N, E> implements Disposable {
  /**
   * A shared empty result for getEdgeLabels, so implementations never return null.
   */
  public static final EdgeLabel @NotNull [] EMPTY_LABELS = new EdgeLabel[0];

  /**
   * Return node realizer for node object. Realizer should not be empty
   */
  @NotNull
  public abstract NodeRealizer getNodeRealizer(@Nullable N nodeObject);

  /**
   * Return edge realizer for edge object. Realizer should not be empty;
   * if you don't want to draw edge, customize realizer to draw nothing
   */
  @NotNull
  public abstract EdgeRealizer getEdgeRealizer(@Nullable E edgeObject);

  @Nullable
  public abstract NodeCellEditor getCustomNodeCellEditor(@Nullable N nodeObject);

  @Nullable
  public abstract String getNodeTooltip(@Nullable N nodeObject);

  @Nullable
  public abstract String getEdgeTooltip(@Nullable E edgeObject);

  /**
   * Do all necessary initialization for specified node in the editable graph and start editing. Call to this method will not cause
   * graph updating.
   * @return Was node edit initiated or not
   */
  public abstract boolean editNode(@Nullable N nodeObject);

  /**
   * Do all necessary initialization for specified egde in the editable graph and start editing. Call to this method will not cause
   * graph updating.
   * @return Was edge edit initiated or not
   */
  public abstract boolean editEdge(@Nullable E edgeObject);

  @NotNull
  public abstract DefaultActionGroup getNodeActionGroup(@Nullable N nodeObject);

  @NotNull
  public abstract DefaultActionGroup getEdgeActionGroup(@Nullable E edgeObject);

  @NotNull
  public abstract DefaultActionGroup getPaperActionGroup();

  /**
   * Unlike getSettings().getCurrentLayouter(), this must never return null.
   */
  @NotNull
  public abstract Layouter getDefaultLayouter();

  /**
   * Return edge labels for a provider. EdgeLabel array cannot be null or contain null, use {@link GraphPresentationModel#EMPTY_LABELS}
   * instead if empty array appears to be useful.
   */
  public abstract EdgeLabel @NotNull [] getEdgeLabels(@Nullable E edgeObject, @NotNull String place);

  /**
   * Setup min sizes, policies and other stuff there
   */
  @NotNull
  public abstract GraphSettings getSettings();

  /**
   * Init settings and other stuff. Invoked once.
   */
  public abstract void customizeSettings(@NotNull Graph2DView view, @NotNull EditMode mode);

  @NotNull
  public abstract EdgeCreationPolicy<N> getEdgeCreationPolicy();

  /**
   * @return null or DeleteProvider implementation if node or edge deletion needed
   */
  @Nullable
  public abstract DeleteProvider<?, ?> getDeleteProvider();

  /**
   * "Place" used to determine node's popup action group and edge's popup action group.
   *
   * @return place to search actions in
   */
  @NotNull
  public abstract String getActionPlace();

  /**
   * Called on every selection change; override to react, the base does nothing.
   */
  public void onSelectionChanged(@NotNull Graph2DSelectionEvent e) { /* do nothing by default */ }
}
