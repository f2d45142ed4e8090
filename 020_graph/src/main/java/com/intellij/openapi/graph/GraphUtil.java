/*
 * Static helpers that work on a GraphBuilder. They measure the laid-out graph and size a popup to
 * fit it, read the current selection back as model objects, and shrink the graph to the selected
 * nodes and their direct neighbours. calcGraphSize feeds setBestPopupSizeForGraph.
 * getSelectedNodes and doLayout are the first and last steps of filterSelectedNodesDependencies.
 */
package com.intellij.openapi.graph;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphDataModel;
import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.layout.EdgeLayout;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.NodeLayout;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ui.JBUI;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GraphUtil {

  /**
   * Pads the graph size by 40 and 60 and clamps each side to the screen minus 200. It returns
   * false when the popup was already disposed or a side had to be clamped. Example: for a 1000x600
   * graph the wanted size is 1040x660; on a 1280x800 screen the height limit is 600, so the popup
   * becomes 1040x600 and the method returns false.
   */
  public static boolean setBestPopupSizeForGraph(JBPopup popup, GraphBuilder<?, ?> builder) {
    if (popup.isDisposed()) {
      return false;
    }
    Dimension size = calcGraphSize(builder);
    Dimension best = new Dimension(size.width + 40, size.height + 60);

    Dimension screenSize = popup.getContent().getToolkit().getScreenSize();
    boolean canFit = true;
    if (best.width > screenSize.width - 200) {
      canFit = false;
      best.width = screenSize.width - 200;
    }
    if (best.height > screenSize.height - 200) {
      canFit = false;
      best.height = screenSize.height - 200;
    }
    popup.setSize(best);
    return canFit;
  }

  public static <N, E> Dimension calcGraphSize(GraphBuilder<N, E> builder) {
    // The bounds start at 0, so the origin is always inside the box: nodes spanning x 100..300
    // give a width of 300, not 200.
    double x0 = 0;
    double y0 = 0;
    double xx = 0;
    double yy = 0;

    for (N nodeObject : builder.getNodeObjects()) {
      Node node = builder.getNode(nodeObject);
      if (node == null) continue;

      NodeLayout layout = builder.getGraph().getNodeLayout(node);
      if (layout == null) continue;

      x0 = Math.min(x0, layout.getX());
      y0 = Math.min(y0, layout.getY());

      xx = Math.max(xx, layout.getX() + layout.getWidth());
      yy = Math.max(yy, layout.getY() + layout.getHeight());
    }
    for (E edgeObject : builder.getEdgeObjects()) {
      Edge edge = builder.getEdge(edgeObject);
      if (edge == null) continue;

      EdgeLayout layout = builder.getGraph().getEdgeLayout(edge);
      if (layout == null) continue;
      // Edges add only their control points, so a bend outside every node still widens the box.
      for (int i = 0; i < layout.pointCount(); i++) {
        YPoint p = layout.getPoint(i);
        x0 = Math.min(x0, p.getX());
        y0 = Math.min(y0, p.getY());

        xx = Math.max(xx, p.getX());
        yy = Math.max(yy, p.getY());
      }
    }
    int width = (int)(xx - x0);
    int height = (int)(yy - y0);

    // A zero extent, such as one flat row of points, falls back to a scaled 400.
    if (width == 0) width = JBUIScale.scale(400);
    if (height == 0) height = JBUIScale.scale(400);

    // When all four bounds stay 0, meaning nothing had a layout, a scaled 400x400 square is
    // returned instead.
    return x0 == 0 && y0 == 0 && xx == 0 && yy == 0 ? JBUI.size(400) : new Dimension(width, height);
  }

  public static <NODE_TYPE> List<NODE_TYPE> getSelectedNodes(GraphBuilder<NODE_TYPE, ?> builder) {
    List<NODE_TYPE> selectedNodes = new ArrayList<>();
    // The cursor is walked with ok, node and next. Graph nodes that map to no model object are
    // skipped.
    NodeCursor nc = builder.getGraph().selectedNodes();
    while (nc.ok()) {
      Node node = nc.node();
      NODE_TYPE nodeObject = builder.getNodeObject(node);
      if (nodeObject != null) selectedNodes.add(nodeObject);
      nc.next();
    }
    return selectedNodes;
  }

  /**
   * Does nothing when nothing is selected. The selection is read before the optional rebuild.
   * Edges touching any selected node are kept.
   */
  public static <N, E>  void filterSelectedNodesDependencies(GraphBuilder<N, E> builder, boolean updateGraph) {
    List<N> selectedNodes = getSelectedNodes(builder);
    if(selectedNodes.size() == 0) return;
    if(updateGraph) builder.updateGraph();

    Set<E> edgesToShow = new HashSet<>();
    GraphDataModel<N, E> dataModel = builder.getGraphDataModel();
    for (N selectedNode : selectedNodes) {
      for (E edge : builder.getEdgeObjects()) {
        if(selectedNode.equals(dataModel.getSourceNode(edge)) || selectedNode.equals(dataModel.getTargetNode(edge))) {
          edgesToShow.add(edge);
        }
      }
    }

    Collection<E> edgeObjects = builder.getEdgeObjects();
    // Works over an array copy, so removeEdge does not disturb the loop over the builder's
    // collection.
    for (Object currentEdgeObject : ArrayUtil.toObjectArray(edgeObjects)) {
      if( ! edgesToShow.contains(currentEdgeObject)) builder.removeEdge((E)currentEdgeObject);
    }

    Collection<N> nodeObjects = builder.getNodeObjects();
    for (Object currentNodeObject : ArrayUtil.toObjectArray(nodeObjects)) {
      // An unselected node survives only if it ends a kept edge. Example: with A selected and
      // edges A-B and C-D, edge C-D is removed, and so are C and D, while B stays.
      if( ! selectedNodes.contains(currentNodeObject)) {
        boolean toDelete = true;
        for (E edgeObject : edgesToShow) {
          if (currentNodeObject.equals(dataModel.getSourceNode(edgeObject)) || currentNodeObject.equals(dataModel.getTargetNode(edgeObject))) {
            toDelete = false;
            break;
          }
        }
        if (toDelete) builder.removeNode((N)currentNodeObject);
      }
    }
    doLayout(builder);
    builder.getView().fitContent();
  }

  /**
   * Uses the current layouter, or the group layouter when there is none or it cannot lay out this
   * graph. The layout runs through a buffered layouter from GraphManager.
   */
  public static void doLayout(final GraphBuilder<?,?> builder) {
    final GraphSettings settings = builder.getGraphPresentationModel().getSettings();
    Layouter layouter = settings.getCurrentLayouter();
    if(layouter == null || !layouter.canLayout(builder.getGraph())) layouter = settings.getGroupLayouter();
    GraphManager.getGraphManager().createBufferedLayouter(layouter).doLayout(builder.getGraph());
  }
}
