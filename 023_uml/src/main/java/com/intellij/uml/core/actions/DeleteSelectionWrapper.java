/*
 * Deletes the graph's selected nodes from both the diagram data model and the builder, then passes
 * the same event on to the optional wrapped listener. Subclasses can override getSelectedNodes to
 * delete other nodes.
 */
package com.intellij.uml.core.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNoteNode;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Removes the selected nodes from the diagram's model and graph, then runs the wrapped listener, if any.
 */
public class DeleteSelectionWrapper implements ActionListener {
  @Nullable private final ActionListener myDelegate;
  @NotNull private final DiagramBuilder myBuilder;

  public DeleteSelectionWrapper(@Nullable ActionListener delegate, @NotNull DiagramBuilder builder) {
    myDelegate = delegate;
    myBuilder = builder;
  }

  /** The graph nodes to remove: the graph's selection by default. */
  public List<Node> getSelectedNodes() {
    return GraphViewUtil.getSelectedNodes(myBuilder.getGraph());
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    for (Node node : getSelectedNodes()) {
      DiagramNode<?> nodeObject = myBuilder.getNodeObject(node);
      // Graph nodes with no diagram node object behind them are skipped.
      if (nodeObject == null) continue;
      // Notes are kept in the model's notes by their identifying element, so they are removed from
      // there; other nodes go through the model's removeNode.
      if (nodeObject instanceof DiagramNoteNode) myBuilder.getDataModel().getNotes().remove(((DiagramNoteNode<?>)nodeObject).getIdentifyingElement());
      else myBuilder.getDataModel().removeNode(nodeObject);
      myBuilder.removeNode(nodeObject);
    }
    if (myDelegate != null) myDelegate.actionPerformed(e);
  }
}
