/*
 * Wires the family tree layouter held by the shared DEFAULT settings into the layout-action base,
 * with a label resolved from the graph message bundle and the base class's bridge preference left
 * in place.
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
 * Applies family tree layout.
 */
public class FamilyTreeLayouterAction extends AbstractLayoutAction {

  /**
   * {@inheritDoc}
   */
  @Override
  protected Layouter getLayouter(final Project project, @NotNull GraphBuilder<?, ?> builder) {
    // Neither project nor builder influences the returned layouter.
    return GraphSettings.DEFAULT.getFamilyTreeLayouter();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getLayoutName() {
    return GraphBundle.message("family.tree.layout");
  }

}
