/*
 * Radial, edge-bundled counterpart of the other layout actions: the base class gets the layouter
 * from shared DEFAULT settings, the label from the bundle key radial.edge.bundled.layout, and
 * false for its bridge preference.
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
 * Applies radial layout algorithm with edge bundling.
 */
public class RadialEdgeBundledLayouterAction extends AbstractLayoutAction {

  /**
   * {@inheritDoc}
   */
  @Override
  protected Layouter getLayouter(final Project project, @NotNull GraphBuilder<?, ?> builder) {
    // Neither argument is read, so the same settings-driven layouter choice applies to every
    // project and graph.
    return GraphSettings.DEFAULT.getEdgeBundledRadialLayouter();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getLayoutName() {
    return GraphBundle.message("radial.edge.bundled.layout");
  }

  @Override
  protected boolean areBridgesPreferred() {
    return false;
  }
}
