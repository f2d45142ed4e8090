/*
 * Selects the compact orthogonal layouter for AbstractLayoutAction and gives its localized name.
 * Bridge preference and pre-layout preparation are left to the inherited behaviour.
 */
package com.intellij.openapi.graph.builder.actions.layout.orthogonal;

import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class CompactOrthogonalLayouterAction extends AbstractLayoutAction {
  public CompactOrthogonalLayouterAction() {
  }

  @Override
  protected Layouter getLayouter(Project  project, @NotNull GraphBuilder<?, ?> builder) {
    // Read from GraphSettings.DEFAULT; the project and builder parameters play no part in the
    // choice.
    return GraphSettings.DEFAULT.getCompactOrthogonalLayouter();
  }

  @Override
  protected String getLayoutName() {
    return GraphBundle.message("compact.orthogonal.layout");
  }
}
