/*
 * Wraps a volatile image that is created at a scaled pixel size and reports its logical size by
 * dividing by the scale. Its graphics come pre-scaled, so callers draw in logical coordinates, and
 * drawImage paints it back into logical bounds. Validation, loss checks, capabilities, snapshots
 * and properties all go straight to the inner image.
 */
package com.intellij.diagram.components;

import com.intellij.ui.paint.PaintUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.ImageCapabilities;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.VolatileImage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A volatile image whose pixel size is its logical size times a scale, rounded by the given mode;
 * it is drawn back at its logical size.
 */
public final class JBHiDPIVolatileImage extends VolatileImage {
  @NotNull private final VolatileImage myImage;
  private final float myScale;

  public JBHiDPIVolatileImage(@NotNull GraphicsConfiguration cfg, int width, int height, int type, float scale,
                              @NotNull PaintUtil.RoundingMode roundingMode) {
    myScale = scale;
    // Example: width 100 and height 40 at scale 1.5 give a 150 by 60 pixel image. TYPE_INT_ARGB
    // asks for a translucent image, and any other type an opaque one.
    myImage = cfg.createCompatibleVolatileImage(roundingMode.round(width * scale), roundingMode.round(height * scale),
                                                type == BufferedImage.TYPE_INT_ARGB ? TRANSLUCENT : OPAQUE);
  }

  /** Draws a HiDPI volatile image at its logical size, any other image as it is. */
  public static void drawImage(@NotNull Graphics g, @NotNull Image image, int x, int y, @Nullable ImageObserver observer) {
    if (image instanceof JBHiDPIVolatileImage) {
      JBHiDPIVolatileImage hidpi = (JBHiDPIVolatileImage)image;
      // Drawing into the logical width and height shrinks the scaled pixels back, so a 150 by 60
      // image at scale 1.5 fills 100 by 40.
      g.drawImage(hidpi.myImage, x, y, hidpi.getWidth(), hidpi.getHeight(), observer);
    }
    else {
      g.drawImage(image, x, y, observer);
    }
  }

  @Override
  public BufferedImage getSnapshot() {
    return myImage.getSnapshot();
  }

  @Override
  public int getWidth() {
    // The pixel width is divided by the scale and rounded to the nearest int: 150 pixels at scale
    // 1.5 give 100.
    return Math.round(myImage.getWidth() / myScale);
  }

  @Override
  public int getHeight() {
    return Math.round(myImage.getHeight() / myScale);
  }

  @Override
  public Graphics2D createGraphics() {
    Graphics2D g = myImage.createGraphics();
    // This scale lets callers draw in logical units onto the larger pixel surface.
    g.scale(myScale, myScale);
    return g;
  }

  @Override
  public int validate(GraphicsConfiguration gc) {
    return myImage.validate(gc);
  }

  @Override
  public boolean contentsLost() {
    return myImage.contentsLost();
  }

  @Override
  public ImageCapabilities getCapabilities() {
    return myImage.getCapabilities();
  }

  @Override
  public int getWidth(ImageObserver observer) {
    return getWidth();
  }

  @Override
  public int getHeight(ImageObserver observer) {
    return getHeight();
  }

  @Override
  public Object getProperty(String name, ImageObserver observer) {
    return myImage.getProperty(name, observer);
  }
}
