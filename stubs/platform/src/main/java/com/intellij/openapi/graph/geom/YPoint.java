// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.geom;

/** An immutable point of the graph's coordinate space. */
public class YPoint {
  private final double myX;
  private final double myY;

  public YPoint(double x, double y) {
    myX = x;
    myY = y;
  }

  public double getX() {
    return myX;
  }

  public double getY() {
    return myY;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof YPoint && ((YPoint)o).myX == myX && ((YPoint)o).myY == myY;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(myX) * 31 + Double.hashCode(myY);
  }
}
