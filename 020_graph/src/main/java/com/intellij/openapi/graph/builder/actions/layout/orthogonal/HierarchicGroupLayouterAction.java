/*
 * Runs the hierarchic group layouter through AbstractLayoutAction under the hierarchic.layout
 * name, and prepares edge merging before layout. beforeLayoutPerformed keeps the inherited
 * preparation and then calls GraphSettings.setupDataProvidersForEdgesMerging on the builder's
 * graph, the same sequence the directed orthogonal action uses.
 */
package com.intellij.openapi.graph.builder.actions.layout.orthogonal;

import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class HierarchicGroupLayouterAction extends AbstractLayoutAction {
  public HierarchicGroupLayouterAction() {
  }

  @Override
  protected Layouter getLayouter(Project  project, @NotNull GraphBuilder<?, ?> builder) {
    // The group layouter is read from the default settings; project and builder are unused.
    return GraphSettings.DEFAULT.getGroupLayouter();
  }

  @Override
  protected String getLayoutName() {
    return GraphBundle.message("hierarchic.layout");
  }

  @Override
  protected void beforeLayoutPerformed(@NotNull Layouter layouter, @NotNull GraphBuilder<?, ?> builder)
  {
    super.beforeLayoutPerformed(layouter, builder);
    GraphSettings.setupDataProvidersForEdgesMerging(builder.getGraph());
  }
}
