// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.organic;

/** An organic layouter that is aware of node sizes and overlaps. */
public class SmartOrganicLayouter extends OrganicLayouter {
  private boolean myNodeSizeAware;
  private double myMinimalNodeDistance;
  private boolean myNodeOverlapsAllowed = true;

  public void setNodeSizeAware(boolean nodeSizeAware) {
    myNodeSizeAware = nodeSizeAware;
  }

  public void setMinimalNodeDistance(double distance) {
    myMinimalNodeDistance = distance;
  }

  public void setNodeOverlapsAllowed(boolean allowed) {
    myNodeOverlapsAllowed = allowed;
  }
}
