/*
 * Supplies the content categories for the diff diagram: a single "details" category, and every
 * element belongs to it.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.AbstractDiagramNodeContentManager;
import com.intellij.diagram.DiagramCategory;
import com.intellij.icons.AllIcons;
import com.intellij.uml.utils.DiagramBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffUmlCategoryManager extends AbstractDiagramNodeContentManager {
  /**
   * A shared static array that every call to getContentCategories returns, so any change to its
   * contents would show up in all diagrams.
   */
  private static final DiagramCategory @NotNull [] CATEGORIES = new DiagramCategory[]{new DiagramCategory(DiagramBundle.message("category.name.details"), AllIcons.Toolwindows.ToolWindowStructure, true)};

  @Override
  public boolean isInCategory(@Nullable Object element, @NotNull DiagramCategory category) {
    // Ignores both arguments, so any element (even null) belongs to every category and no content
    // is ever filtered out.
    return true;
  }

  @Override
  public DiagramCategory @NotNull [] getContentCategories() {
    return CATEGORIES;
  }
}
