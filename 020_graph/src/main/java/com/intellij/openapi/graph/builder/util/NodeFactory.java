package com.intellij.openapi.graph.builder.util;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;

import java.awt.Point;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes graph nodes for node objects that enter a builder's data model from outside, such as by drag and drop.
 */
public final class NodeFactory {
  /**
   * Holds no state, so one shared instance serves every builder.
   */
  private static final NodeFactory INSTANCE = new NodeFactory();

  public static NodeFactory getInstance() {
    return INSTANCE;
  }

  /**
   * Brings the graph up to date with the builder's data model, which already holds the dragged object, and places
   * the object's node at the point. Returns null when the model did not take the object.
   */
  @Nullable
  public <N, E> Node createDraggedNode(@NotNull GraphBuilder<N, E> builder, @NotNull N nodeObject, @Nullable String tooltip,
                                      @NotNull Point point) {
    // The update must come first, or getNode does not yet know the newly added object.
    builder.updateGraph(false);
    Node node = builder.getNode(nodeObject);
    if (node != null) builder.getGraph().getRealizer(node).setLocation(point.getX(), point.getY());
    return node;
  }
}
