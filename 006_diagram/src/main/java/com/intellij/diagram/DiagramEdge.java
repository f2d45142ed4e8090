package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

/**
 * An edge of a diagram between two nodes.
 */
public interface DiagramEdge<T> {
  @NotNull
  DiagramNode<T> getSource();

  @NotNull
  DiagramNode<T> getTarget();

  @NotNull
  DiagramRelationshipInfo getRelationship();
}
