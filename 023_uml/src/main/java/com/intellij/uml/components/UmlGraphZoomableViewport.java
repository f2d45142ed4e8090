/*
 * Puts a diagram's view in a panel and zooms it when the wheel turns with Ctrl held, scaling the
 * builder's current zoom by a fixed step.
 */
package com.intellij.uml.components;

import com.intellij.diagram.DiagramBuilder;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/** Shows a diagram's view; turning the wheel with Ctrl held zooms it. */
public class UmlGraphZoomableViewport extends JPanel {
  private static final double ZOOM_STEP = 1.1;

  @NotNull private final DiagramBuilder myBuilder;

  public UmlGraphZoomableViewport(@NotNull DiagramBuilder builder) {
    super(new BorderLayout());
    myBuilder = builder;
    add(builder.getView().getJComponent(), BorderLayout.CENTER);
    addMouseWheelListener(this::zoom);
  }

  private void zoom(@NotNull MouseWheelEvent e) {
    if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0) return;
    // Wheel up (negative rotation) multiplies the zoom by 1.1 and anything else divides by it, so
    // 1.0 becomes 1.1 or about 0.909; only the sign counts, not the size of the rotation.
    double factor = e.getWheelRotation() < 0 ? ZOOM_STEP : 1 / ZOOM_STEP;
    myBuilder.getGraphBuilder().setZoom(myBuilder.getZoom() * factor);
    myBuilder.getGraphBuilder().updateView();
  }
}
