package com.intellij.diagram.components;

import com.intellij.openapi.util.ScalableIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Lets any icon be drawn at a scale, so node icons follow the diagram's zoom.
 */
public final class ScalableIconWrapper implements ScalableIcon {
  @NotNull private final Icon myIcon;
  private final float myScale;

  private ScalableIconWrapper(@NotNull Icon icon, float scale) {
    myIcon = icon;
    myScale = scale;
  }

  /** A scalable icon stays as it is; any other icon is wrapped at scale 1. */
  @NotNull
  public static ScalableIcon evaluateDeferredAndWrap(@NotNull Icon icon) {
    return icon instanceof ScalableIcon ? (ScalableIcon)icon : new ScalableIconWrapper(icon, 1f);
  }

  @Override
  public @NotNull Icon scale(float scaleFactor) {
    // The scale is absolute, not multiplied: scaling a 2x wrapper by 1.5 gives 1.5x of the
    // original icon.
    return new ScalableIconWrapper(myIcon, scaleFactor);
  }

  @Override
  public float getScale() {
    return myScale;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    // Works on a copy of the graphics so the translate and scale do not carry over to the caller.
    Graphics2D g2 = (Graphics2D)g.create();
    try {
      g2.translate(x, y);
      g2.scale(myScale, myScale);
      myIcon.paintIcon(c, g2, 0, 0);
    }
    finally {
      g2.dispose();
    }
  }

  @Override
  public int getIconWidth() {
    // Example: 16 pixels at scale 1.5 give 24.
    return Math.round(myIcon.getIconWidth() * myScale);
  }

  @Override
  public int getIconHeight() {
    return Math.round(myIcon.getIconHeight() * myScale);
  }
}
