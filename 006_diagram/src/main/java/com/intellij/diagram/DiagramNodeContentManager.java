package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which categories of node content a diagram shows.
 */
public interface DiagramNodeContentManager {
  /**
   * All categories of the diagram; getEnabledCategories returns the subset currently on.
   */
  DiagramCategory @NotNull [] getContentCategories();

  boolean isCategoryEnabled(@NotNull DiagramCategory category);

  /**
   * Separate from onCategoryEnabled, which is only the hook run after the user switches a
   * category.
   */
  void setCategoryEnabled(@NotNull DiagramCategory category, boolean enabled);

  DiagramCategory @NotNull [] getEnabledCategories();

  /** Whether the node item belongs to the category, so that it is shown only while the category is on. */
  boolean isInCategory(@Nullable Object element, @NotNull DiagramCategory category);

  /** Called after the user switched the category; nothing more to do by default. */
  default void onCategoryEnabled(@NotNull DiagramCategory category, boolean enabled) {
  }
}
