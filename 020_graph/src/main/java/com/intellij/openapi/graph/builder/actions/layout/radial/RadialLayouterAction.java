/*
 * Hands the layout-action base a plain radial layouter, its localized name and a false bridge
 * preference, all independent of the graph being laid out.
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
 * Applies radial layout algorithm.
 */
public class RadialLayouterAction extends AbstractLayoutAction {

  /**
   * {@inheritDoc}
   */
  @Override
  protected Layouter getLayouter(final Project project, @NotNull GraphBuilder<?, ?> builder) {
    // Taken from the shared DEFAULT settings; the project and builder arguments are unused.
    return GraphSettings.DEFAULT.getRadialLayouter();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getLayoutName() {
    return GraphBundle.message("radial.layout");
  }

  @Override
  protected boolean areBridgesPreferred() {
    // Matches the false answer of the circular and radial actions beside it.
    return false;
  }
}
