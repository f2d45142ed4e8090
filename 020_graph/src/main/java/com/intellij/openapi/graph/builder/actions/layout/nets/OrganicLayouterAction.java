/*
 * Binds the plain organic layouter to AbstractLayoutAction, giving the layouter, its localized
 * name and a false bridge preference; it differs from the edge-bundled variant only in which
 * GraphSettings getter and message key it uses.
 */
package com.intellij.openapi.graph.builder.actions.layout.nets;

import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class OrganicLayouterAction extends AbstractLayoutAction {
  public OrganicLayouterAction() {
  }

  @Override
  protected Layouter getLayouter(Project  project, @NotNull GraphBuilder<?, ?> builder) {
    // Taken from GraphSettings.DEFAULT whatever project or builder is passed.
    return GraphSettings.DEFAULT.getOrganicLayouter();
  }

  @Override
  protected String getLayoutName() {
    return GraphBundle.message("organic.layout");
  }

  @Override
  protected boolean areBridgesPreferred() {
    return false;
  }
}
