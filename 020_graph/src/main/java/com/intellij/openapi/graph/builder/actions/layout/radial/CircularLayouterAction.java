/*
 * Feeds the layout-action base a plain circular layouter taken from shared settings, a name looked
 * up in the graph message bundle, and a bridge preference of false.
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
 * Applies circular layout algorithm.
 */
public class CircularLayouterAction extends AbstractLayoutAction {

  /**
   * {@inheritDoc}
   */
  @Override
  protected Layouter getLayouter(final Project project, @NotNull GraphBuilder<?, ?> builder) {
    // Project and builder are not consulted; the result depends only on the shared DEFAULT
    // settings.
    return GraphSettings.DEFAULT.getCircularLayouter();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getLayoutName() {
    return GraphBundle.message("circular.layout");
  }

  @Override
  protected boolean areBridgesPreferred() {
    // Returns false unconditionally.
    return false;
  }

}
