/*
 * Lets the layout-action base run a single-cycle layout: it returns the layouter held by the
 * shared DEFAULT settings, a bundle-resolved display name and a false bridge preference.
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
 * Applies single cycle layout algorithm.
 */
public class SingleCycleLayouterAction extends AbstractLayoutAction {

  /**
   * {@inheritDoc}
   */
  @Override
  protected Layouter getLayouter(final Project project, @NotNull GraphBuilder<?, ?> builder) {
    // Project and builder are ignored, so the choice never varies per graph.
    return GraphSettings.DEFAULT.getSingleCycleLayouter();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getLayoutName() {
    return GraphBundle.message("single.cycle.layout");
  }

  @Override
  protected boolean areBridgesPreferred() {
    // Fixed false, as in the other radial-package actions.
    return false;
  }
}
