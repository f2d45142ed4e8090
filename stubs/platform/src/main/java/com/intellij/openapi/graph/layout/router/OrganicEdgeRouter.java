// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.router;

import com.intellij.openapi.graph.layout.LayoutStage;

public class OrganicEdgeRouter extends LayoutStage {
  /** Key of the data provider that tells which edges to route. */
  public static final Object ROUTE_EDGE_DPKEY = "OrganicEdgeRouter.ROUTE_EDGE_DPKEY";

  private boolean myRoutingAll;
  private boolean myUsingBends = true;
  private double myMinimalDistance;

  /** A stage that enlarges nodes during the core layout, leaving room for the routed edges. */
  public LayoutStage createNodeEnlargementStage() {
    return new LayoutStage();
  }

  public void setRoutingAll(boolean routingAll) {
    myRoutingAll = routingAll;
  }

  public void setUsingBends(boolean usingBends) {
    myUsingBends = usingBends;
  }

  public void setMinimalDistance(double distance) {
    myMinimalDistance = distance;
  }
}
