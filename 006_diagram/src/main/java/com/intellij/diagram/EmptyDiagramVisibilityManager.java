package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A visibility manager for diagrams without visibility levels: it offers none and keeps none.
 */
public class EmptyDiagramVisibilityManager implements DiagramVisibilityManager {
  @Override
  public VisibilityLevel @NotNull [] getVisibilityLevels() {
    return new VisibilityLevel[0];
  }

  @Override
  @Nullable
  public VisibilityLevel getCurrentVisibilityLevel() {
    return null;
  }

  /**
   * Discards the level, so getCurrentVisibilityLevel keeps returning null whatever is set here.
   */
  @Override
  public void setCurrentVisibilityLevel(@Nullable VisibilityLevel level) {
  }
}
