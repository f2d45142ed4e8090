// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.router.polyline;

public class EdgeLayoutDescriptor {
  private double myMinimalEdgeToEdgeDistance;

  public void setMinimalEdgeToEdgeDistance(double distance) {
    myMinimalEdgeToEdgeDistance = distance;
  }
}
