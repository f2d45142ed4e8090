// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.router;

import com.intellij.openapi.graph.layout.Layouter;

/**
 * Settings are stored but never read, unlike the real router, which applies them when routing
 * edges onto buses.
 */
public class BusRouter implements Layouter {
  /** Key of the data provider that gives each edge its {@link BusDescriptor}. */
  public static final Object EDGE_DESCRIPTOR_DPKEY = "BusRouter.EDGE_DESCRIPTOR_DPKEY";
  public static final int SCOPE_ALL = 0;
  public static final int SCOPE_SUBSET = 1;

  private final Object mySelectedEdgesDpKey = "BusRouter.SELECTED_EDGES";
  private int myScope = SCOPE_ALL;
  private boolean myReroutingEnabled;
  private double myMinimumDistanceToEdge;
  private double myGridSpacing;
  private int myMinimumBusConnectionsCount;
  private int myPreferredBackboneSegmentCount;

  public Object getSelectedEdgesDpKey() {
    return mySelectedEdgesDpKey;
  }

  public void setScope(int scope) {
    myScope = scope;
  }

  public void setReroutingEnabled(boolean enabled) {
    myReroutingEnabled = enabled;
  }

  public void setMinimumDistanceToEdge(double distance) {
    myMinimumDistanceToEdge = distance;
  }

  public void setGridSpacing(double spacing) {
    myGridSpacing = spacing;
  }

  public void setMinimumBusConnectionsCount(int count) {
    myMinimumBusConnectionsCount = count;
  }

  public void setPreferredBackboneSegmentCount(int count) {
    myPreferredBackboneSegmentCount = count;
  }
}
