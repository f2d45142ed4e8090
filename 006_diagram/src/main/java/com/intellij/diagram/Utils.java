package com.intellij.diagram;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Utils {
  private static final Logger LOG = Logger.getInstance(Utils.class);

  private Utils() {
  }

  /** Reports an edge object that the builder still lists although its graph edge is gone. */
  public static void assertForgetToRemoveEdge(@Nullable Edge edge, @NotNull DiagramEdge<?> umlEdge, @NotNull DiagramBuilder builder) {
    if (edge == null) LOG.error("Edge " + umlEdge + " of " + builder.getProvider().getID() + " diagram has no graph edge; it was not removed");
  }

  /** User data of a node: the builder it was dropped into. */
  public static final Key<DiagramBuilder> GRAPH_BUILDER = Key.create("Diagram.GraphBuilder");

  /** The node's title from its provider's element manager. */
  @SuppressWarnings("unchecked")
  @Nullable
  public static String getNodeName(@NotNull DiagramNode<?> node) {
    return ((DiagramElementManager<Object>)node.getProvider().getElementManager()).getElementTitle(node.getIdentifyingElement());
  }

  @SuppressWarnings("rawtypes")
  @NotNull
  public static Collection<DiagramNode> getNodesExceptNotes(@NotNull DiagramBuilder builder) {
    List<DiagramNode> nodes = new ArrayList<>();
    for (DiagramNode<?> node : builder.getNodeObjects()) if (!(node instanceof DiagramNoteNode)) nodes.add(node);
    return nodes;
  }
}
