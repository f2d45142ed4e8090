/*
 * Stores an edge's source, target and relationship in final fields set once by the constructor;
 * subclasses add only what else they need.
 */
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

/**
 * An edge that keeps its ends and relationship.
 */
public abstract class DiagramEdgeBase<T> implements DiagramEdge<T> {
  @NotNull private final DiagramNode<T> mySource;
  @NotNull private final DiagramNode<T> myTarget;
  @NotNull private final DiagramRelationshipInfo myRelationship;

  /**
   * The ends cannot change afterwards, so an edge that must join other nodes has to be replaced by
   * a new edge.
   */
  protected DiagramEdgeBase(@NotNull DiagramNode<T> source, @NotNull DiagramNode<T> target, @NotNull DiagramRelationshipInfo relationship) {
    mySource = source;
    myTarget = target;
    myRelationship = relationship;
  }

  @Override
  @NotNull
  public DiagramNode<T> getSource() {
    return mySource;
  }

  @Override
  @NotNull
  public DiagramNode<T> getTarget() {
    return myTarget;
  }

  @Override
  @NotNull
  public DiagramRelationshipInfo getRelationship() {
    return myRelationship;
  }
}
