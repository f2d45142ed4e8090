// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout;

/** Turns the result of the core layout to one of the {@link LayoutOrientation} directions. */
public class OrientationLayouter extends LayoutStage {
  private final int myOrientation;

  /**
   * The orientation is only kept; the core layout is not turned.
   */
  public OrientationLayouter(int orientation) {
    myOrientation = orientation;
  }
}
