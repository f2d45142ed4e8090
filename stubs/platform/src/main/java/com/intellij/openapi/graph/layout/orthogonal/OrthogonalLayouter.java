// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.orthogonal;

import com.intellij.openapi.graph.layout.Layouter;

/**
 * The stored settings are never read here, while the real layouter uses them.
 */
public class OrthogonalLayouter implements Layouter {
  private int myGrid;
  private boolean myUseSpacePostprocessing;
  private boolean myUseCrossingPostprocessing;

  public void setGrid(int grid) {
    myGrid = grid;
  }

  public void setUseSpacePostprocessing(boolean use) {
    myUseSpacePostprocessing = use;
  }

  public void setUseCrossingPostprocessing(boolean use) {
    myUseCrossingPostprocessing = use;
  }
}
