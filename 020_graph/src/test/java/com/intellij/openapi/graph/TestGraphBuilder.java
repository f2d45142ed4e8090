/*
 * Implements GraphBuilder over a Graph2D built from edge strings such as "a->b": the constructor
 * creates one graph node per distinct name and one graph edge per two-ended string, recording both
 * in insertion-ordered maps that every lookup, reverse lookup and object listing reads. The data
 * model derives the ends of an edge by splitting its name, and the presentation model hands out
 * the shared settings and the graph's own edge realizers. updateGraph and updateView only bump the
 * updates counter, and removals change the maps, not the graph.
 */
package com.intellij.openapi.graph;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.*;
import com.intellij.openapi.graph.builder.event.GraphBuilderListener;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.*;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A builder over the stand-in graph: node objects are names, edge objects are "source->target". */
public class TestGraphBuilder extends GraphBuilder<String, String> {
  static {
    // Runs at class initialization, so plugins are loaded before the field initializers of the
    // first instance create any graph objects.
    PluginManagerCore.loadPlugins();
  }

  public final Graph2D graph = new Graph2D();
  public final Graph2DView view = new Graph2DView(graph);
  public final GraphSettings settings = GraphSettings.create();
  /**
   * Insertion order sets the order of getNodeObjects: "a->b", "c->a" gives a, b, c, each name kept
   * at its first appearance.
   */
  final Map<String, Node> nodes = new LinkedHashMap<>();
  final Map<String, Edge> edges = new LinkedHashMap<>();
  /**
   * Counts calls to updateGraph and updateView(boolean), so a test can tell whether a refresh was
   * asked for.
   */
  public int updates;

  /**
   * Each name gets a node only on first sight; an edge is made only when the split yields exactly
   * two ends, so "x" adds a lone node and "a->b->c" three nodes but no edge, and no arguments
   * leaves the graph empty.
   */
  public TestGraphBuilder(String... edgeObjects) {
    for (String e : edgeObjects) {
      String[] ends = e.split("->");
      for (String n : ends) nodes.computeIfAbsent(n, k -> graph.createNode());
      if (ends.length == 2) edges.put(e, graph.createEdge(nodes.get(ends[0]), nodes.get(ends[1])));
    }
  }

  public Node node(String name) { return nodes.get(name); }
  /**
   * Returns a new MockProject on every call, so two calls never give the same project.
   */
  @Override public Project getProject() { return new MockProject(); }
  @Override public Graph2D getGraph() { return graph; }
  @Override public Graph2DView getView() { return view; }
  @Override public GraphDataModel<String, String> getGraphDataModel() {
    return new GraphDataModel<>() {
      @Override public String getSourceNode(String edge) { return edge.split("->")[0]; }
      @Override public String getTargetNode(String edge) { return edge.split("->")[1]; }
    };
  }
  @Override public GraphPresentationModel<String, String> getGraphPresentationModel() {
    return new GraphPresentationModel<>() {
      // A fresh realizer per call, unlike edges, whose realizer is the graph's own for that edge.
      @Override public NodeRealizer getNodeRealizer(String n) { return new NodeRealizer(); }
      @Override public EdgeRealizer getEdgeRealizer(String e) { return graph.getRealizer(edges.get(e)); }
      @Override public NodeCellEditor getCustomNodeCellEditor(String n) { return null; }
      @Override public String getNodeTooltip(String n) { return n; }
      @Override public String getEdgeTooltip(String e) { return e; }
      @Override public boolean editNode(String n) { return false; }
      @Override public boolean editEdge(String e) { return false; }
      @Override public DefaultActionGroup getNodeActionGroup(String n) { return new DefaultActionGroup(); }
      @Override public DefaultActionGroup getEdgeActionGroup(String e) { return new DefaultActionGroup(); }
      @Override public DefaultActionGroup getPaperActionGroup() { return new DefaultActionGroup(); }
      @Override public Layouter getDefaultLayouter() { return settings.getGroupLayouter(); }
      @Override public EdgeLabel[] getEdgeLabels(String e, String place) { return EMPTY_LABELS; }
      @Override public GraphSettings getSettings() { return settings; }
      @Override public void customizeSettings(Graph2DView v, EditMode mode) { }
      @Override public EdgeCreationPolicy<String> getEdgeCreationPolicy() { return null; }
      @Override public DeleteProvider<?, ?> getDeleteProvider() { return null; }
      @Override public String getActionPlace() { return "test"; }
      @Override public void dispose() { }
    };
  }
  @Override public double getZoom() { return view.getZoom(); }
  @Override public void setZoom(double zoom) { view.setZoom(zoom); }
  /**
   * The animated flag is ignored; zooming is immediate.
   */
  @Override public void setZoom(double zoom, boolean animated) { view.setZoom(zoom); }
  @Override public void fitContent() { view.fitContent(); }
  @Override public void updateGraph(boolean useQueue) { updates++; }
  @Override public void updateDataModel() { }
  @Override public void updateView(boolean needUpdateRealizers) { updates++; }
  @Override public void updateRealizers(boolean updateContent) { }
  @Override public void queueUpdate() { }
  @Override public void initialize() { }
  @Override public String getNodeName(String node) { return node; }
  @Override public String getEdgeName(String edge) { return edge; }
  @Override public Node getNode(String nodeObject) { return nodes.get(nodeObject); }
  @Override public Edge getEdge(String edgeObject) { return edges.get(edgeObject); }
  /**
   * Reverse lookup by identity, scanning in insertion order; a node no longer in the map gives
   * null.
   */
  @Override public String getNodeObject(Node node) {
    return nodes.entrySet().stream().filter(e -> e.getValue() == node).map(Map.Entry::getKey).findFirst().orElse(null);
  }
  @Override public String getEdgeObject(Edge edge) {
    return edges.entrySet().stream().filter(e -> e.getValue() == edge).map(Map.Entry::getKey).findFirst().orElse(null);
  }
  @Override public void addCustomUpdater(CustomGraphUpdater updater) { }
  @Override public EditMode getEditMode() { return new EditMode(); }
  @Override public boolean isCellEditing() { return false; }
  /**
   * A live key view, so later removals show up in it; callers copy it to keep a snapshot.
   */
  @Override public Collection<String> getNodeObjects() { return nodes.keySet(); }
  @Override public Collection<String> getEdgeObjects() { return edges.keySet(); }
  /**
   * Only the map entry goes: the graph keeps the node, and edges naming it stay in edges; true
   * only when the name was present.
   */
  @Override public boolean removeNode(String node) { return nodes.remove(node) != null; }
  @Override public boolean removeEdge(String edge) { return edges.remove(edge) != null; }
  @Override public void addGraphBuilderListener(GraphBuilderListener listener, Disposable parentDisposable) { }
  @Override public void removeGraphBuilderListener(GraphBuilderListener listener) { }
  @Override public void dispose() { }
}
