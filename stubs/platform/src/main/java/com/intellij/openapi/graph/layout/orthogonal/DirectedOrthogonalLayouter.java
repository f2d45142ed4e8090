// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.orthogonal;

import com.intellij.openapi.graph.layout.Layouter;

public class DirectedOrthogonalLayouter implements Layouter {
  /** Key of the data provider that tells which edges are directed. */
  public static final Object DIRECTED_EDGE_DPKEY = "DirectedOrthogonalLayouter.DIRECTED_EDGE_DPKEY";

  private int myGrid;
  private boolean myUsePostprocessing;
  private int myLayoutOrientation;

  public void setGrid(int grid) {
    myGrid = grid;
  }

  public void setUsePostprocessing(boolean use) {
    myUsePostprocessing = use;
  }

  public void setLayoutOrientation(int orientation) {
    myLayoutOrientation = orientation;
  }
}
