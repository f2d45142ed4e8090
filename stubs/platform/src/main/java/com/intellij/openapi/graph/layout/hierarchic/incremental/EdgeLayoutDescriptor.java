// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.hierarchic.incremental;

public class EdgeLayoutDescriptor {
  private double myMinimumFirstSegmentLength;
  private double myMinimumLastSegmentLength;

  public void setMinimumFirstSegmentLength(double length) {
    myMinimumFirstSegmentLength = length;
  }

  public void setMinimumLastSegmentLength(double length) {
    myMinimumLastSegmentLength = length;
  }
}
