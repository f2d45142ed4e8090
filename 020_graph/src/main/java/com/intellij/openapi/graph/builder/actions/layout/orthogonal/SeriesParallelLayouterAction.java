/*
 * Selects the series-parallel layouter from GraphSettings.DEFAULT for AbstractLayoutAction and
 * names it through GraphBundle; it adds no pre-layout step and keeps the inherited bridge
 * preference.
 */
package com.intellij.openapi.graph.builder.actions.layout.orthogonal;

import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class SeriesParallelLayouterAction extends AbstractLayoutAction {
  public SeriesParallelLayouterAction() {
  }

  @Override
  protected Layouter getLayouter(Project  project, @NotNull GraphBuilder<?, ?> builder) {
    // The layouter comes from the same source whatever project or builder is passed in.
    return GraphSettings.DEFAULT.getSeriesParallelLayouter();
  }

  @Override
  protected String getLayoutName() {
    return GraphBundle.message("series.parallel.layout");
  }
}
