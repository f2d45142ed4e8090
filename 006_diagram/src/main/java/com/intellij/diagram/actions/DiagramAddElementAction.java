/*
 * Reads the diagram builder from the action's data context and asks the provider's element manager
 * for the elements in that context. It adds to the data model each element the manager accepts as
 * a node, then updates the builder once if anything was added.
 */
package com.intellij.diagram.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;

import org.jetbrains.annotations.NotNull;

/**
 * Adds elements to the diagram of the action's context; by default the context's elements that can
 * be nodes.
 */
public class DiagramAddElementAction extends AnAction {
  @SuppressWarnings("unchecked")
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Anything other than a DiagramBuilder, null included, ends the action with no change.
    if (!(e.getData(AbstractLayoutAction.GRAPH_BUILDER) instanceof DiagramBuilder)) return;
    DiagramBuilder builder = (DiagramBuilder)e.getData(AbstractLayoutAction.GRAPH_BUILDER);
    DiagramElementManager<Object> manager = builder.getProvider().getElementManager();
    boolean added = false;
    for (Object element : manager.findElementsInDataContext(e.getDataContext())) {
      // Only a non-null result from addElement counts as an added element.
      if (manager.isAcceptableAsNode(element) && builder.getDataModel().addElement(element) != null) added = true;
    }
    // The update runs once after the loop, and not at all when every add returned null.
    if (added) builder.update(true, true);
  }
}
