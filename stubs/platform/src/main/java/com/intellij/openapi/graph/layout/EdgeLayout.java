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

  private YPoint mySourcePoint = new YPoint(0, 0);
  private YPoint myTargetPoint = new YPoint(0, 0);

  /** Where the edge leaves its source node, relative to the node's center. */
  public YPoint getSourcePoint() {
    return mySourcePoint;
  }

  public void setSourcePoint(YPoint point) {
    mySourcePoint = point;
  }

  public YPoint getTargetPoint() {
    return myTargetPoint;
  }

  public void setTargetPoint(YPoint point) {
    myTargetPoint = point;
  }
}
