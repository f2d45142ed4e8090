/*
 * Selects the component layouter from the default settings for AbstractLayoutAction and names it
 * through the component.layout message key; nothing else is overridden.
 */
package com.intellij.openapi.graph.builder.actions.layout.orthogonal;

import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class ComponentOrthogonalLayouterAction extends AbstractLayoutAction {
  public ComponentOrthogonalLayouterAction() {
  }

  @Override
  protected Layouter getLayouter(Project  project, @NotNull GraphBuilder<?, ?> builder) {
    // Returns the component layouter from the default settings, ignoring project and builder.
    return GraphSettings.DEFAULT.getComponentLayouter();
  }

  @Override
  protected String getLayoutName() {
    return GraphBundle.message("component.layout");
  }
}
