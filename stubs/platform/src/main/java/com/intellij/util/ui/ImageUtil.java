// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.ui;

import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.BufferedImage;

public final class ImageUtil {
  private ImageUtil() {
  }

  public static BufferedImage createImage(GraphicsConfiguration cfg, int width, int height, int type) {
    // cfg is ignored here; the platform may return a HiDPI-scaled image.
    return new BufferedImage(width, height, type);
  }

  /** The image's width in device pixels. */
  public static int getRealWidth(Image image) {
    return image.getWidth(null);
  }

  public static int getRealHeight(Image image) {
    return image.getHeight(null);
  }
}
