// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout;

import com.intellij.openapi.graph.view.Graph2D;

/** A layouter that wraps a core layouter and runs it. */
public class LayoutStage implements Layouter {
  private Layouter myCoreLayouter;

  public void setCoreLayouter(Layouter coreLayouter) {
    myCoreLayouter = coreLayouter;
  }

  @Override
  public void doLayout(Graph2D graph) {
    if (myCoreLayouter != null && myCoreLayouter.canLayout(graph)) myCoreLayouter.doLayout(graph);
  }
}
