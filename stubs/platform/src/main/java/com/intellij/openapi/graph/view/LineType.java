// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

public final class LineType {
  public static final LineType LINE_1 = new LineType(1, false);

  private final int myWidth;
  private final boolean myDashed;

  private LineType(int width, boolean dashed) {
    myWidth = width;
    myDashed = dashed;
  }
}
