/*
 * The colours and fonts that node and edge drawing asks for, per builder and often per node, with
 * a selected flag where selection changes the look. Foregrounds default to the builder's scheme.
 */
package com.intellij.diagram;

import java.awt.Color;
import java.awt.Font;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Colours and fonts of diagram nodes.
 */
public interface DiagramColorManager {
  @NotNull
  Font getNodeHeaderFont(@NotNull DiagramBuilder builder);

  @NotNull
  Font getNodeBodyFont();

  /**
   * May return null, unlike the body background.
   */
  @Nullable
  Color getNodeHeaderBackground(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node, @NotNull Object element);

  @NotNull
  Color getNodeBackground(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node, @NotNull Object element, boolean selected);

  /**
   * The node may be null here, so implementations must not depend on it.
   */
  @NotNull
  Color getNodeBorderColor(@NotNull DiagramBuilder builder, @Nullable DiagramNode<?> node, boolean selected);

  /** The colour an edge is drawn with; the scheme's foreground by default. */
  @NotNull
  default Color getEdgeColor(@NotNull DiagramBuilder builder, @NotNull DiagramEdge<?> edge) {
    return builder.getColorScheme().getDefaultForeground();
  }

  @NotNull
  default Color getNodeForeground(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node, @Nullable Object element, boolean selected) {
    return builder.getColorScheme().getDefaultForeground();
  }
}
