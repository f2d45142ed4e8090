// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

import java.util.EventObject;

public class Graph2DSelectionEvent extends EventObject {
  public Graph2DSelectionEvent(Graph2D graph) {
    super(graph);
  }
}
