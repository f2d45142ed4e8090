// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.router.polyline;

import com.intellij.openapi.graph.layout.Layouter;

/**
 * This stub records the sphere of action and the rerouting flag but routes no edges, unlike the
 * real router.
 */
public class EdgeRouter implements Layouter {
  public static final int ROUTE_ALL_EDGES = 0;
  public static final int ROUTE_SELECTED_EDGES = 1;
  public static final int ROUTE_EDGES_AT_SELECTED_NODES = 2;

  private final Object mySelectedNodesDpKey = "EdgeRouter.SELECTED_NODES";
  private final Object mySelectedEdgesDpKey = "EdgeRouter.SELECTED_EDGES";
  private final EdgeLayoutDescriptor myDefaultEdgeLayoutDescriptor = new EdgeLayoutDescriptor();
  private int mySphereOfAction = ROUTE_ALL_EDGES;
  private boolean myReroutingEnabled;

  public Object getSelectedNodesDpKey() {
    return mySelectedNodesDpKey;
  }

  public Object getSelectedEdgesDpKey() {
    return mySelectedEdgesDpKey;
  }

  public void setSphereOfAction(int sphereOfAction) {
    mySphereOfAction = sphereOfAction;
  }

  public void setReroutingEnabled(boolean enabled) {
    myReroutingEnabled = enabled;
  }

  public EdgeLayoutDescriptor getDefaultEdgeLayoutDescriptor() {
    return myDefaultEdgeLayoutDescriptor;
  }
}
