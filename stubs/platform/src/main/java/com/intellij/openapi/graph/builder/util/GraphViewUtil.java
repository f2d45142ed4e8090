// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.builder.util;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.view.Graph2D;

import java.util.ArrayList;
import java.util.List;

public final class GraphViewUtil {
  private GraphViewUtil() {
  }

  public static List<Node> getSelectedNodes(Graph2D graph) {
    List<Node> result = new ArrayList<>();
    for (NodeCursor c = graph.selectedNodes(); c.ok(); c.next()) result.add(c.node());
    return result;
  }

  /** Answers data requests made in the view. */
  public static void addDataProvider(com.intellij.openapi.graph.view.Graph2DView view, com.intellij.openapi.actionSystem.DataProvider provider) {
    com.intellij.ide.DataManager.registerDataProvider(view.getJComponent(), provider);
  }

  /** The selected node when exactly one node is selected, else null. */
  public static Node getSingleSelectedNode(Graph2D graph) {
    List<Node> selected = getSelectedNodes(graph);
    return selected.size() == 1 ? selected.get(0) : null;
  }

  public static List<Edge> getSelectedEdges(Graph2D graph) {
    List<Edge> result = new ArrayList<>();
    for (EdgeCursor c = graph.selectedEdges(); c.ok(); c.next()) result.add(c.edge());
    return result;
  }

  private static volatile boolean ourPrintMode;
  private static volatile boolean ourExportMode;

  /** True while a graph is being printed. */
  public static boolean isPrintMode() {
    return ourPrintMode;
  }

  public static void setPrintMode(boolean printMode) {
    ourPrintMode = printMode;
  }

  /** True while a graph is being exported to an image. */
  public static boolean isExportMode() {
    return ourExportMode;
  }

  public static void setExportMode(boolean exportMode) {
    ourExportMode = exportMode;
  }
}
