/*
 * Supplies the shared layout-action base with a circular, edge-bundled layouter, a localized
 * display name and a fixed bridge preference; none of the three answers depends on the project or
 * graph passed in.
 */
package com.intellij.openapi.graph.builder.actions.layout.radial;

import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Applies circular layout algorithm with edge bundling.
 */
public class CircularEdgeBundledLayouterAction extends AbstractLayoutAction {

  /**
   * {@inheritDoc}
   */
  @Override
  protected Layouter getLayouter(final Project project, @NotNull GraphBuilder<?, ?> builder) {
    // Both parameters go unused, so every graph gets whatever the shared DEFAULT settings hold.
    return GraphSettings.DEFAULT.getEdgeBundledCircularLayouter();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getLayoutName() {
    return GraphBundle.message("circular.edge.bundled.layout");
  }

  @Override
  protected boolean areBridgesPreferred() {
    return false;
  }
}
