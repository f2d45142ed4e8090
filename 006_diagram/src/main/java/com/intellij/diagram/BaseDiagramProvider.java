/*
 * Supplies empty managers, so a subclass implements only the parts its diagram needs.
 */
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

/**
 * A provider with the plain defaults: no visibility levels, no content categories and no
 * relationships between elements.
 */
public abstract class BaseDiagramProvider<T> extends DiagramProvider<T> {
  @Override
  @NotNull
  public DiagramVisibilityManager createVisibilityManager() {
    return new EmptyDiagramVisibilityManager();
  }

  @Override
  @NotNull
  public DiagramNodeContentManager createNodeContentManager() {
    // With no categories, getEnabledCategories returns an empty array, and isCategoryEnabled is
    // false unless setCategoryEnabled switched that category on.
    return new AbstractDiagramNodeContentManager() {
      @Override
      public DiagramCategory @NotNull [] getContentCategories() {
        return DiagramCategory.EMPTY_ARRAY;
      }

      @Override
      public boolean isInCategory(Object element, @NotNull DiagramCategory category) {
        return false;
      }
    };
  }

  /**
   * The cast is unchecked because one shared manager serves every element type.
   */
  @SuppressWarnings("unchecked")
  @Override
  @NotNull
  public DiagramRelationshipManager<T> getRelationshipManager() {
    return DiagramRelationshipManager.NO_RELATIONSHIP_MANAGER;
  }
}
