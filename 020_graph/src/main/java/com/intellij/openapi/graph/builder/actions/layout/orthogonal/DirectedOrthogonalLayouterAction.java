/*
 * Runs the directed orthogonal layouter through AbstractLayoutAction and prepares edge merging
 * before layout. getLayouter supplies the layouter from the default settings;
 * beforeLayoutPerformed first runs the inherited preparation and then adds the edge-merging setup
 * on the graph of the same builder.
 */
package com.intellij.openapi.graph.builder.actions.layout.orthogonal;

import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class DirectedOrthogonalLayouterAction extends AbstractLayoutAction {
  public DirectedOrthogonalLayouterAction() {
  }

  @Override
  protected Layouter getLayouter(Project  project, @NotNull GraphBuilder<?, ?> builder) {
    return GraphSettings.DEFAULT.getDirectedOrthogonalLayouter();
  }

  @Override
  protected String getLayoutName() {
    return GraphBundle.message("directed.orthogonal.layout");
  }

  @Override
  protected void beforeLayoutPerformed(@NotNull Layouter layouter, @NotNull GraphBuilder<?, ?> builder)
  {
    super.beforeLayoutPerformed(layouter, builder);
    // Uses the static GraphSettings helper rather than the DEFAULT instance, and acts on the
    // builder's current graph.
    GraphSettings.setupDataProvidersForEdgesMerging(builder.getGraph());
  }
}
