/*
 * Draws nodes in the label font and the scheme's default background, taking colours from the
 * builder on each call.
 */
package com.intellij.diagram;

import com.intellij.ui.JBColor;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Font;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Colours taken from the builder's colour scheme; a selected node gets the selection colour as its
 * border.
 */
public class DiagramColorManagerBase implements DiagramColorManager {
  @Override
  @NotNull
  public Font getNodeHeaderFont(@NotNull DiagramBuilder builder) {
    // Derived from the label font on each call, so the header and the body differ only in weight.
    return UIUtil.getLabelFont().deriveFont(Font.BOLD);
  }

  @Override
  @NotNull
  public Font getNodeBodyFont() {
    return UIUtil.getLabelFont();
  }

  @Override
  @Nullable
  public Color getNodeHeaderBackground(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node, @NotNull Object element) {
    // The header gets the same background as the body, so colour does not set it apart.
    return builder.getColorScheme().getDefaultBackground();
  }

  @Override
  @NotNull
  public Color getNodeBackground(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node, @NotNull Object element, boolean selected) {
    // The selected flag is ignored; selection shows only through the border colour.
    return builder.getColorScheme().getDefaultBackground();
  }

  @Override
  @NotNull
  public Color getNodeBorderColor(@NotNull DiagramBuilder builder, @Nullable DiagramNode<?> node, boolean selected) {
    // The argument true asks for the focused selection background. The node is not used, which
    // matches its nullable parameter.
    return selected ? UIUtil.getListSelectionBackground(true) : JBColor.border();
  }
}
