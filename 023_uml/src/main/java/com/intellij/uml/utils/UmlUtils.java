package com.intellij.uml.utils;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramNodeContentManager;

import org.jetbrains.annotations.NotNull;

public final class UmlUtils {
  private UmlUtils() {
  }

  /**
   * Brings the diagram in line with its switched-on categories: the data model is refreshed when
   * an enabled category asks for it, then the graph is rebuilt and laid out again.
   */
  public static void updateAfterCategoryChange(@NotNull DiagramBuilder builder) {
    DiagramNodeContentManager contentManager = builder.getDataModel().getNodeContentManager();
    boolean refreshModel = false;
    // One enabled category that asks for a refresh is enough. With no enabled categories the model
    // is left as it is.
    for (DiagramCategory category : contentManager.getEnabledCategories()) refreshModel |= category.isRefreshDataModel();
    if (refreshModel) builder.getDataModel().refreshDataModel();
    // The graph is rebuilt and laid out whether or not the model was refreshed.
    builder.update(false, true);
  }
}
