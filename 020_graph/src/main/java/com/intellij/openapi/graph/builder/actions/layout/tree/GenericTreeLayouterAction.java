/*
 * Supplies the layout-action base with the generic tree layouter from shared DEFAULT settings and
 * a bundle-resolved name, keeping the inherited bridge preference.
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
 * Applies generic tree layout.
 */
public class GenericTreeLayouterAction extends AbstractLayoutAction {

  /**
   * {@inheritDoc}
   */
  @Override
  protected Layouter getLayouter(final Project project, @NotNull GraphBuilder<?, ?> builder) {
    // Project and builder are unused; the same settings source serves every graph.
    return GraphSettings.DEFAULT.getGenericTreeLayouter();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getLayoutName() {
    // The bundle key picks the localized label for this layout.
    return GraphBundle.message("generic.tree.layout");
  }

}
