/*
 * Gives the layout-action base a balloon tree layouter with edge bundling, taken from shared
 * DEFAULT settings, plus its bundle-resolved label; it also answers false for the bridge
 * preference, unlike the plain balloon action, which keeps the base class's answer.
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
 * Applies balloon tree layout algorithm with edge bundling.
 */
public class BalloonEdgeBundledLayouterAction extends AbstractLayoutAction {

  /**
   * {@inheritDoc}
   */
  @Override
  protected Layouter getLayouter(final Project project, @NotNull GraphBuilder<?, ?> builder) {
    // Project and builder are not read.
    return GraphSettings.DEFAULT.getEdgeBundledBalloonLayouter();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getLayoutName() {
    return GraphBundle.message("balloon.edge.bundled.layout");
  }

  @Override
  protected boolean areBridgesPreferred() {
    return false;
  }

}
