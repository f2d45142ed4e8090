// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout;

import com.intellij.openapi.graph.geom.YPoint;

import java.util.ArrayList;
import java.util.List;

/** The bend points of an edge, in order from source to target. */
public class EdgeLayout {
  private final List<YPoint> myPoints = new ArrayList<>();

  public int pointCount() {
    return myPoints.size();
  }

  public YPoint getPoint(int index) {
    return myPoints.get(index);
  }

  public void addPoint(double x, double y) {
    myPoints.add(new YPoint(x, y));
  }

  public void clearPoints() {
    myPoints.clear();
  }
}
