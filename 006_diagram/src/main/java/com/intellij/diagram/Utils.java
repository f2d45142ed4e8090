package com.intellij.diagram;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.Key;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers for diagram code; no instances.
 */
public final class Utils {
  private static final Logger LOG = Logger.getInstance(Utils.class);

  private Utils() {
  }

  /** Reports an edge object that the builder still lists although its graph edge is gone. */
  public static void assertForgetToRemoveEdge(@Nullable Edge edge, @NotNull DiagramEdge<?> umlEdge, @NotNull DiagramBuilder builder) {
    // A present graph edge passes silently; only a null one is logged as an error, naming the
    // provider's id.
    if (edge == null) LOG.error("Edge " + umlEdge + " of " + builder.getProvider().getID() + " diagram has no graph edge; it was not removed");
  }

  /** Shows the popup over the middle of the view showing the graph, or in the focus centre without one. */
  public static void showInGraphCenter(@NotNull JBPopup popup, @NotNull Graph2D graph) {
    Graph2DView view = graph.getCurrentView();
    if (view == null) {
      popup.showInFocusCenter();
      return;
    }
    JComponent canvas = view.getCanvasComponent();
    // The point is relative to the canvas and uses integer halves: an 801 by 600 canvas gives
    // (400, 300).
    popup.show(new RelativePoint(canvas, new Point(canvas.getWidth() / 2, canvas.getHeight() / 2)));
  }

  /** User data of a node: the builder it was dropped into. */
  public static final Key<DiagramBuilder> GRAPH_BUILDER = Key.create("Diagram.GraphBuilder");

  /** The node's title from its provider's element manager. */
  @SuppressWarnings("unchecked")
  @Nullable
  public static String getNodeName(@NotNull DiagramNode<?> node) {
    // The cast lets any node's element be passed in; it relies on the node's provider managing
    // that element's type.
    return ((DiagramElementManager<Object>)node.getProvider().getElementManager()).getElementTitle(node.getIdentifyingElement());
  }

  @SuppressWarnings("rawtypes")
  @NotNull
  public static Collection<DiagramNode> getNodesExceptNotes(@NotNull DiagramBuilder builder) {
    List<DiagramNode> nodes = new ArrayList<>();
    // Returns a new list, so callers may change it without touching the builder's nodes.
    for (DiagramNode<?> node : builder.getNodeObjects()) if (!(node instanceof DiagramNoteNode)) nodes.add(node);
    return nodes;
  }
}
