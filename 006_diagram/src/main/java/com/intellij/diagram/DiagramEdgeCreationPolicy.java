package com.intellij.diagram;

import com.intellij.openapi.graph.builder.EdgeCreationPolicy;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which diagram nodes the user may join with a new edge.
 */
public abstract class DiagramEdgeCreationPolicy<T> extends EdgeCreationPolicy<DiagramNode<T>> {
  /** Whether an edge may end at the target when it starts at the source; any accepted pair by default. */
  public boolean acceptTargetWithSource(@NotNull DiagramNode<T> target, @NotNull DiagramNode<T> source) {
    // Each end is checked on its own, so any accepted source may join any accepted target.
    // Override to refuse particular pairs. Note that the target comes first.
    return acceptSource(source) && acceptTarget(target);
  }
}
