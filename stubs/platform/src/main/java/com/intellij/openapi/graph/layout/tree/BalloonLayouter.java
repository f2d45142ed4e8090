// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.tree;

import com.intellij.openapi.graph.layout.LayoutStage;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.view.Graph2D;

import java.util.ArrayList;
import java.util.List;

public class BalloonLayouter implements Layouter {
  private final List<LayoutStage> myStages = new ArrayList<>();
  private int myMinimalEdgeLength;

  public void setMinimalEdgeLength(int length) {
    myMinimalEdgeLength = length;
  }

  /** Adds a stage that runs before the stages added so far. */
  public void prependStage(LayoutStage stage) {
    myStages.add(0, stage);
  }

  @Override
  public void doLayout(Graph2D graph) {
    // No balloon layout follows the stages.
    for (LayoutStage stage : myStages) stage.doLayout(graph);
  }
}
