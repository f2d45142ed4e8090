/*
 * Binds the random layouter to AbstractLayoutAction through the same three hooks as the organic
 * actions: layouter, display name and bridge preference. With no fields, every instance behaves
 * the same.
 */
package com.intellij.openapi.graph.builder.actions.layout.nets;

import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class RandomLayouterAction extends AbstractLayoutAction {
  public RandomLayouterAction() {
  }

  @Override
  protected Layouter getLayouter(Project  project, @NotNull GraphBuilder<?, ?> builder) {
    return GraphSettings.DEFAULT.getRandomLayouter();
  }

  @Override
  protected String getLayoutName() {
    return GraphBundle.message("random.layout");
  }

  @Override
  protected boolean areBridgesPreferred() {
    // Declines bridges for this layout, as the other two actions in this package also do.
    return false;
  }
}
