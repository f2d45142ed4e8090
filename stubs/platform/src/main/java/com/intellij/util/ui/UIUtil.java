// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.ui;

import java.awt.EventQueue;

public final class UIUtil {
  private UIUtil() {
  }

  /** The platform's control key: Cmd on macOS, Ctrl elsewhere. */
  public static boolean isControlKeyDown(java.awt.event.MouseEvent event) {
    return com.intellij.openapi.util.SystemInfo.isMac ? event.isMetaDown() : event.isControlDown();
  }

  /** Runs at once on the event dispatch thread, otherwise queues the runnable there. */
  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (EventQueue.isDispatchThread()) runnable.run();
    else EventQueue.invokeLater(runnable);
  }

  /** The component and all components inside it, parents before children. */
  public static com.intellij.util.containers.JBIterable<java.awt.Component> uiTraverser(java.awt.Component root) {
    java.util.List<java.awt.Component> all = new java.util.ArrayList<>();
    java.util.ArrayDeque<java.awt.Component> queue = new java.util.ArrayDeque<>(java.util.List.of(root));
    while (!queue.isEmpty()) {
      java.awt.Component c = queue.poll();
      all.add(c);
      if (c instanceof java.awt.Container) queue.addAll(java.util.List.of(((java.awt.Container)c).getComponents()));
    }
    return com.intellij.util.containers.JBIterable.from(all);
  }

  public static boolean isPrinting(java.awt.Graphics g) {
    return g instanceof java.awt.PrintGraphics;
  }

  public static java.awt.Font getLabelFont() {
    java.awt.Font font = javax.swing.UIManager.getFont("Label.font");
    return font != null ? font : new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
  }

  /**
   * focused is ignored here and below; the platform's colours differ for an unfocused list.
   */
  public static java.awt.Color getListSelectionForeground(boolean focused) {
    java.awt.Color color = javax.swing.UIManager.getColor("List.selectionForeground");
    return color != null ? color : java.awt.Color.WHITE;
  }

  public static java.awt.Color getListSelectionBackground(boolean focused) {
    java.awt.Color color = javax.swing.UIManager.getColor("List.selectionBackground");
    return color != null ? color : new java.awt.Color(0x2675BF);
  }

  /** Sizes of the text of small components. */
  public enum ComponentStyle {
    LARGE, REGULAR, SMALL, MINI
  }

  /** Makes the component's font smaller or larger for the style. */
  public static void applyStyle(ComponentStyle style, java.awt.Component component) {
    java.awt.Font font = component.getFont();
    if (font == null) return;
    float size = font.getSize2D();
    switch (style) {
      case LARGE -> size *= 1.15f;
      case SMALL -> size *= 0.92f;
      case MINI -> size *= 0.84f;
      default -> {
      }
    }
    component.setFont(font.deriveFont(size));
  }
}
