// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout;

/** Position (upper left corner) and size of a node. */
public class NodeLayout {
  private double myX;
  private double myY;
  private double myWidth = 30;
  private double myHeight = 30;

  public double getX() {
    return myX;
  }

  public double getY() {
    return myY;
  }

  public double getWidth() {
    return myWidth;
  }

  public double getHeight() {
    return myHeight;
  }

  public void setLocation(double x, double y) {
    myX = x;
    myY = y;
  }
}
