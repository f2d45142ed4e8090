/*
 * Binds the ARTree layouter from the shared DEFAULT settings to the layout-action base, with a
 * display name read from the graph message bundle.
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
 * Applies ARTree layout.
 */
public class ARTreeLayouterAction extends AbstractLayoutAction {

  /**
   * {@inheritDoc}
   */
  @Override
  protected Layouter getLayouter(final Project project, @NotNull GraphBuilder<?, ?> builder) {
    // Both arguments go unused; only the shared settings decide the result.
    return GraphSettings.DEFAULT.getARTreeLayouter();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getLayoutName() {
    // Unlike the radial actions, this class leaves the bridge preference to the base class.
    return GraphBundle.message("ar.tree.layout");
  }

}
