/*
 * Runs the hierarchic layouter through AbstractLayoutAction under the hierarchic.compact.layout
 * name, distinct from the key the group action uses. Its preparation step calls the inherited
 * beforeLayoutPerformed and then installs edge-merging data providers on the builder's graph.
 */
package com.intellij.openapi.graph.builder.actions.layout.orthogonal;

import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class HierarchicLayouterAction extends AbstractLayoutAction {
  public HierarchicLayouterAction() {
  }

  @Override
  protected Layouter getLayouter(Project  project, @NotNull GraphBuilder<?, ?> builder) {
    return GraphSettings.DEFAULT.getHierarchicLayouter();
  }

  @Override
  protected String getLayoutName() {
    return GraphBundle.message("hierarchic.compact.layout");
  }

  @Override
  protected void beforeLayoutPerformed(@NotNull Layouter layouter, @NotNull GraphBuilder<?, ?> builder)
  {
    // Super is called unconditionally before the edge-merging setup, so this override never skips
    // the inherited preparation.
    super.beforeLayoutPerformed(layouter, builder);
    GraphSettings.setupDataProvidersForEdgesMerging(builder.getGraph());
  }
}
