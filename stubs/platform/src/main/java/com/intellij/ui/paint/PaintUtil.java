// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.paint;

public final class PaintUtil {
  private PaintUtil() {
  }

  public enum RoundingMode {
    FLOOR, CEIL, ROUND;

    public int round(double value) {
      switch (this) {
        case FLOOR: return (int)Math.floor(value);
        case CEIL: return (int)Math.ceil(value);
        default: return (int)Math.round(value);
      }
    }
  }
}
