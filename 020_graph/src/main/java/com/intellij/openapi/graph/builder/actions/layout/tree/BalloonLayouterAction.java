/*
 * Connects the plain balloon layouter from shared DEFAULT settings to the layout-action base,
 * along with a name from the graph message bundle; the bridge preference is inherited unchanged.
 */
package com.intellij.openapi.graph.builder.actions.layout.tree;

import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Applies balloon tree layout algorithm.
 */
public class BalloonLayouterAction extends AbstractLayoutAction {

  /**
   * {@inheritDoc}
   */
  @Override
  protected Layouter getLayouter(final Project project, @NotNull GraphBuilder<?, ?> builder) {
    // Arguments are ignored; every call asks the shared settings.
    return GraphSettings.DEFAULT.getBalloonLayouter();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getLayoutName() {
    // The localized text comes from the bundle key, not from a literal.
    return GraphBundle.message("balloon.layout");
  }

}
