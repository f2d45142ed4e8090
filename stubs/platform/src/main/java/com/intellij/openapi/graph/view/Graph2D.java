// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.base.DataProvider;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.layout.EdgeLayout;
import com.intellij.openapi.graph.layout.NodeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A graph with node and edge layouts, realizers, a selection and data providers. */
public class Graph2D {
  private final List<Node> myNodes = new ArrayList<>();
  private final List<Edge> myEdges = new ArrayList<>();
  private final Map<Node, NodeLayout> myNodeLayouts = new HashMap<>();
  private final Map<Edge, EdgeLayout> myEdgeLayouts = new HashMap<>();
  private final Map<Edge, EdgeRealizer> myEdgeRealizers = new HashMap<>();
  private final Set<Object> mySelection = new LinkedHashSet<>();
  private final Map<Object, DataProvider> myDataProviders = new HashMap<>();
  private final List<Graph2DView> myViews = new ArrayList<>();
  private int myNextIndex;

  public Node createNode() {
    Node node = new Node(myNextIndex++);
    myNodes.add(node);
    myNodeLayouts.put(node, new NodeRealizer());
    return node;
  }

  public Edge createEdge(Node source, Node target) {
    Edge edge = new Edge(source, target);
    myEdges.add(edge);
    myEdgeLayouts.put(edge, new EdgeLayout());
    myEdgeRealizers.put(edge, new EdgeRealizer());
    return edge;
  }

  /** Removes the node with its edges. */
  public void removeNode(Node node) {
    for (Edge edge : getEdgeArray()) if (edge.source() == node || edge.target() == node) removeEdge(edge);
    myNodes.remove(node);
    myNodeLayouts.remove(node);
    mySelection.remove(node);
  }

  public void removeEdge(Edge edge) {
    myEdges.remove(edge);
    myEdgeLayouts.remove(edge);
    myEdgeRealizers.remove(edge);
    mySelection.remove(edge);
  }

  public Node[] getNodeArray() {
    return myNodes.toArray(new Node[0]);
  }

  public Edge[] getEdgeArray() {
    return myEdges.toArray(new Edge[0]);
  }

  public NodeLayout getNodeLayout(Node node) {
    return myNodeLayouts.get(node);
  }

  public EdgeLayout getEdgeLayout(Edge edge) {
    return myEdgeLayouts.get(edge);
  }

  public EdgeRealizer getRealizer(Edge edge) {
    return myEdgeRealizers.get(edge);
  }

  /** The realizer of the node; it is the node's layout box. */
  public NodeRealizer getRealizer(Node node) {
    return (NodeRealizer)myNodeLayouts.get(node);
  }

  /** Fits every view showing this graph to its content. */
  public void fitGraph2DView() {
    // The stub view's fitContent only re-centres on the nodes and leaves the zoom unchanged,
    // unlike the real view, which also zooms so the whole graph fits.
    for (Graph2DView view : myViews) view.fitContent();
  }

  public YPoint getLocation(Node node) {
    NodeLayout layout = myNodeLayouts.get(node);
    return new YPoint(layout.getX(), layout.getY());
  }

  public void setLocation(Node node, double x, double y) {
    myNodeLayouts.get(node).setLocation(x, y);
  }

  public boolean isSelected(Node node) {
    return mySelection.contains(node);
  }

  public boolean isSelected(Edge edge) {
    return mySelection.contains(edge);
  }

  /**
   * No selection event is fired here, unlike the real graph, which notifies its selection
   * listeners when the selection changes.
   */
  public void setSelected(Node node, boolean selected) {
    if (selected) mySelection.add(node); else mySelection.remove(node);
  }

  public void setSelected(Edge edge, boolean selected) {
    if (selected) mySelection.add(edge); else mySelection.remove(edge);
  }

  public void unselectNodes() {
    mySelection.removeIf(o -> o instanceof Node);
  }

  public NodeCursor selectedNodes() {
    List<Node> nodes = new ArrayList<>();
    for (Object o : mySelection) if (o instanceof Node) nodes.add((Node)o);
    return new NodeCursor() {
      int myIndex;
      @Override public boolean ok() { return myIndex < nodes.size(); }
      @Override public Node node() { return nodes.get(myIndex); }
      @Override public void next() { myIndex++; }
    };
  }

  public EdgeCursor selectedEdges() {
    List<Edge> edges = new ArrayList<>();
    for (Object o : mySelection) if (o instanceof Edge) edges.add((Edge)o);
    return new EdgeCursor() {
      int myIndex;
      @Override public boolean ok() { return myIndex < edges.size(); }
      @Override public Edge edge() { return edges.get(myIndex); }
      @Override public void next() { myIndex++; }
    };
  }

  public void addDataProvider(Object key, DataProvider provider) {
    myDataProviders.put(key, provider);
  }

  public void removeDataProvider(Object key) {
    myDataProviders.remove(key);
  }

  public DataProvider getDataProvider(Object key) {
    return myDataProviders.get(key);
  }

  void registerView(Graph2DView view) {
    myViews.add(view);
  }

  /** The view that shows this graph, or null when none does. */
  public Graph2DView getCurrentView() {
    return myViews.isEmpty() ? null : myViews.get(myViews.size() - 1);
  }

  /** Asks every view showing this graph to repaint. */
  public void updateViews() {
    for (Graph2DView view : myViews) view.updateView();
  }
}
