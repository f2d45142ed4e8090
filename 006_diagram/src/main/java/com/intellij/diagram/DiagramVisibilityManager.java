package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The visibility levels a diagram offers and the one it shows.
 */
public interface DiagramVisibilityManager {
  VisibilityLevel @NotNull [] getVisibilityLevels();

  @Nullable
  VisibilityLevel getCurrentVisibilityLevel();

  /**
   * Null leaves the diagram with no current level; isRelayoutNeeded then tells whether layout must
   * follow.
   */
  void setCurrentVisibilityLevel(@Nullable VisibilityLevel level);

  /** Whether the last change of level needs the diagram laid out again. */
  default boolean isRelayoutNeeded() {
    return false;
  }
}
