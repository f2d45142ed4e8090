// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout;

import com.intellij.openapi.graph.view.Graph2D;

import java.util.ArrayList;
import java.util.List;

/** Runs its stages in append order, each wrapping the next, around the core layouter. */
public class CompositeLayoutStage extends LayoutStage {
  private final List<LayoutStage> myStages = new ArrayList<>();

  public void appendStage(LayoutStage stage) {
    myStages.add(stage);
  }

  @Override
  public void doLayout(Graph2D graph) {
    for (LayoutStage stage : myStages) stage.doLayout(graph);
    super.doLayout(graph);
  }
}
