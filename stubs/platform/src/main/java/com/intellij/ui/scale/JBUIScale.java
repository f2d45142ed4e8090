// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.scale;

/** Scales sizes for the screen; the stand-in runs at a scale factor of 1. */
public final class JBUIScale {
  private JBUIScale() {
  }

  public static int scale(int i) {
    return i;
  }

  /** The scale of the device the configuration belongs to; 1 when there is none. */
  public static float sysScale(java.awt.GraphicsConfiguration configuration) {
    return configuration == null ? 1f : (float)configuration.getDefaultTransform().getScaleX();
  }
}
