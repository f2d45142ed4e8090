// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.hierarchic;

import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.LayoutStage;

/**
 * The setters here only store values that nothing reads, while the real layouter applies them when
 * it lays out a graph.
 */
public class HierarchicLayouter implements Layouter {
  public static final int ROUTE_POLYLINE = 0;
  public static final int ROUTE_ORTHOGONAL = 1;

  private LayoutStage myOrientationLayouter;
  private double myMinimalNodeDistance;
  private double myMinimalLayerDistance;
  private int myRoutingStyle = ROUTE_POLYLINE;

  public void setOrientationLayouter(LayoutStage orientationLayouter) {
    myOrientationLayouter = orientationLayouter;
  }

  public void setMinimalNodeDistance(double distance) {
    myMinimalNodeDistance = distance;
  }

  public void setMinimalLayerDistance(double distance) {
    myMinimalLayerDistance = distance;
  }

  public void setRoutingStyle(int routingStyle) {
    myRoutingStyle = routingStyle;
  }
}
