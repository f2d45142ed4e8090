// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout;

public final class LayoutOrientation {
  public static final int TOP_TO_BOTTOM = 0;
  public static final int LEFT_TO_RIGHT = 1;
  public static final int BOTTOM_TO_TOP = 2;
  public static final int RIGHT_TO_LEFT = 3;

  private LayoutOrientation() {
  }
}
