package com.intellij.diagram;

import org.jetbrains.annotations.Nullable;

/**
 * Tells how two of a provider's elements are related.
 */
public interface DiagramRelationshipManager<T> {
  /**
   * Null means the two elements are not related; otherwise the kind of edge between them.
   */
  @Nullable
  DiagramRelationshipInfo getDependencyInfo(T source, T target);

  /** A manager that finds no relationship between any elements. */
  @SuppressWarnings("rawtypes")
  DiagramRelationshipManager NO_RELATIONSHIP_MANAGER = (source, target) -> null;
}
