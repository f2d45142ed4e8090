/*
 * Colours the nodes of a change diagram by the file status of their element, falling back to the
 * default foreground otherwise.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManagerBase;
import com.intellij.diagram.DiagramNode;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Draws each changed node in the colour of its change. */
final class DiffUmlColorManager extends DiagramColorManagerBase {
  @Override
  @NotNull
  public Color getNodeForeground(@NotNull DiagramBuilder builder, @NotNull DiagramNode<?> node, @Nullable Object element, boolean selected) {
    Color color = element instanceof UmlDiffElement ? ((UmlDiffElement)element).getNodeStatus().getColor() : null;
    // Elements that are not diff elements, or whose status has no colour, get the base class's
    // colour.
    return color != null ? color : super.getNodeForeground(builder, node, element, selected);
  }
}
