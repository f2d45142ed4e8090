/*
 * Plugs the edge-bundled organic layouter into AbstractLayoutAction by overriding three hooks:
 * which layouter to use, the name shown for it, and whether bridges are preferred. The class holds
 * no state of its own.
 */
package com.intellij.openapi.graph.builder.actions.layout.nets;

import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class OrganicEdgeBundledLayouterAction extends AbstractLayoutAction {
  public OrganicEdgeBundledLayouterAction() {
  }

  @Override
  protected Layouter getLayouter(Project  project, @NotNull GraphBuilder<?, ?> builder) {
    // Project and builder are ignored, so the layouter always comes from the default settings
    // whatever graph is being laid out.
    return GraphSettings.DEFAULT.getEdgeBundledOrganicLayouter();
  }

  @Override
  protected String getLayoutName() {
    return GraphBundle.message("organic.edge.bundled.layout");
  }

  @Override
  protected boolean areBridgesPreferred() {
    return false;
  }
}
