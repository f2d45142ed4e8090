// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.hierarchic.incremental;

public class SimplexNodePlacer implements NodePlacer {
  private boolean myHorizontalCompactionEnabled;

  public void setHorizontalCompactionEnabled(boolean enabled) {
    myHorizontalCompactionEnabled = enabled;
  }
}
