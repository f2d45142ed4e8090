package com.intellij.openapi.graph.builder;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which node objects may start and end an edge that the user draws.
 */
public abstract class EdgeCreationPolicy<N> {
  /**
   * Whether a drawn edge may start at this node object.
   */
  public abstract boolean acceptSource(@NotNull N source);

  /**
   * Whether it may end here.
   */
  public abstract boolean acceptTarget(@NotNull N target);
}
