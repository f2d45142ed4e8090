package com.intellij.openapi.graph.builder.actions.layout;

import com.intellij.openapi.graph.builder.GraphBundle;

/**
 * Layout action whose layouter is supplied by the graph's owner, for example a diagram provider.
 */
public abstract class CustomLayouterAction extends AbstractLayoutAction {
  @Override
  protected String getLayoutName() {
    // The name is fixed, while subclasses still supply the layouter.
    return GraphBundle.message("custom.layout");
  }
}
