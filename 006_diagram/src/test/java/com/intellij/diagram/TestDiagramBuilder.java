/*
 * Implements a diagram builder for tests over string elements. Model holds the nodes and edges,
 * and update mirrors them into a Graph2D, keeping two insertion-ordered maps from diagram objects
 * to graph nodes and edges. The constructor adds the given elements and calls update(true, false),
 * so edges from the provider's relationship manager exist before any test code runs. Most view and
 * listener methods do nothing or return fixed values, and the presentation model gives empty or
 * default answers.
 */
package com.intellij.diagram;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.CustomGraphUpdater;
import com.intellij.openapi.graph.builder.DeleteProvider;
import com.intellij.openapi.graph.builder.EdgeCreationPolicy;
import com.intellij.openapi.graph.builder.event.GraphBuilderListener;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.*;
import com.intellij.openapi.project.Project;

import java.util.*;

/** A diagram of strings over the stand-in graph: each element is a node, related elements are joined by edges. */
public class TestDiagramBuilder extends DiagramBuilder {
  static {
    // Plug-ins are loaded once, when the class is initialized, before any builder or provider
    // lookup needs the registered extensions.
    PluginManagerCore.loadPlugins();
  }

  public final Graph2D graph = new Graph2D();
  public final Graph2DView view = new Graph2DView(graph);
  public final GraphSettings settings = GraphSettings.create();
  public final DiagramProvider<String> provider;
  public final Model model;
  /**
   * Insertion order is kept, so getNodeObjects lists nodes in the order they were first mirrored;
   * for example, a comes before b.
   */
  private final Map<DiagramNode<?>, Node> myNodes = new LinkedHashMap<>();
  private final Map<DiagramEdge<?>, Edge> myEdges = new LinkedHashMap<>();

  public TestDiagramBuilder(DiagramProvider<String> provider, String... elements) {
    this.provider = provider;
    model = new Model(provider);
    for (String e : elements) model.addElement(e);
    // The true argument refreshes the data model first. update ignores the second argument.
    update(true, false);
  }

  /**
   * A data model backed by two plain lists, where nodes are looked up by their element name.
   */
  public static class Model extends DiagramDataModel<String> {
    final List<DiagramNode<String>> nodes = new ArrayList<>();
    final List<DiagramEdge<String>> edges = new ArrayList<>();

    /**
     * Lets test code build a model without a project by supplying a fresh MockProject.
     */
    Model(DiagramProvider<String> provider) {
      this(new MockProject(), provider);
    }

    public Model(Project project, DiagramProvider<String> provider) {
      super(project, provider);
    }

    public DiagramNode<String> node(String name) {
      // A linear search by element that returns null when no node has that name.
      return nodes.stream().filter(n -> n.getIdentifyingElement().equals(name)).findFirst().orElse(null);
    }

    @Override public Collection<DiagramNode<String>> getNodes() { return nodes; }
    @Override public Collection<DiagramEdge<String>> getEdges() { return edges; }
    @Override public String getNodeName(DiagramNode<String> node) { return node.getIdentifyingElement(); }
    @Override public void removeNode(DiagramNode<String> node) {
      super.removeNode(node);
      nodes.remove(node);
    }
    @Override public DiagramNode<String> addElement(String element) {
      // A null element adds nothing and returns null, for example when createDataModel is given no
      // element.
      if (element == null) return null;
      // Adding a name twice returns the existing node, so each name has at most one node.
      if (node(element) != null) return node(element);
      DiagramNode<String> node = new DiagramNodeBase<>(getProvider()) {
        @Override public String getIdentifyingElement() { return element; }
        @Override public String getTooltip() { return element; }
        @Override public javax.swing.Icon getIcon() { return null; }
      };
      nodes.add(node);
      return node;
    }
    /** Adds an edge for each pair of nodes that the provider finds related. */
    @Override public void refreshDataModel() {
      // Every ordered pair is tried, including a node paired with itself. With nodes a and b, the
      // manager returns USES only for (a, b), so one edge from a to b is added. A second refresh
      // finds that edge already present and adds nothing.
      for (DiagramNode<String> source : nodes) {
        for (DiagramNode<String> target : nodes) {
          DiagramRelationshipInfo info = getProvider().getRelationshipManager().getDependencyInfo(source.getIdentifyingElement(), target.getIdentifyingElement());
          // Duplicates are found by source and target identity alone, so a pair already joined by
          // a drawn edge gets no relationship edge.
          if (info != null && edges.stream().noneMatch(e -> e.getSource() == source && e.getTarget() == target)) {
            edges.add(new DiagramEdgeBase<>(source, target, info) { });
          }
        }
      }
    }
    /** An edge drawn by the user: the source uses the target. */
    @Override public DiagramEdge<String> createEdge(DiagramNode<String> from, DiagramNode<String> to) {
      // There is no duplicate check: each call adds a new edge with the DRAWN relationship.
      DiagramEdge<String> edge = new DiagramEdgeBase<>(from, to, TestProvider.DRAWN) { };
      edges.add(edge);
      return edge;
    }
    /**
     * The model serves as its own modification tracker.
     */
    @Override public com.intellij.openapi.util.ModificationTracker getModificationTracker() { return this; }
    @Override public void dispose() { }
  }

  /**
   * Returns fresh realizers and empty action groups, and null for editors, tooltips and policies.
   * It uses the settings' group layouter as the default layouter.
   */
  private final DiagramPresentationModel myPresentation = new DiagramPresentationModel() {
    @Override public NodeRealizer getNodeRealizer(DiagramNode<?> n) { return new NodeRealizer(); }
    @Override public EdgeRealizer getEdgeRealizer(DiagramEdge<?> e) { return new EdgeRealizer(); }
    @Override public NodeCellEditor getCustomNodeCellEditor(DiagramNode<?> n) { return null; }
    @Override public String getNodeTooltip(DiagramNode<?> n) { return null; }
    @Override public String getEdgeTooltip(DiagramEdge<?> e) { return null; }
    @Override public boolean editNode(DiagramNode<?> n) { return false; }
    @Override public boolean editEdge(DiagramEdge<?> e) { return false; }
    @Override public DefaultActionGroup getNodeActionGroup(DiagramNode<?> n) { return new DefaultActionGroup(); }
    @Override public DefaultActionGroup getEdgeActionGroup(DiagramEdge<?> e) { return new DefaultActionGroup(); }
    @Override public DefaultActionGroup getPaperActionGroup() { return new DefaultActionGroup(); }
    @Override public Layouter getDefaultLayouter() { return settings.getGroupLayouter(); }
    @Override public EdgeLabel[] getEdgeLabels(DiagramEdge<?> e, String place) { return EMPTY_LABELS; }
    @Override public GraphSettings getSettings() { return settings; }
    @Override public void customizeSettings(Graph2DView v, EditMode mode) { }
    @Override public EdgeCreationPolicy<DiagramNode<?>> getEdgeCreationPolicy() { return null; }
    @Override public DeleteProvider<?, ?> getDeleteProvider() { return null; }
    @Override public String getActionPlace() { return "test"; }
    @Override public void dispose() { }
  };

  @Override public DiagramProvider getProvider() { return provider; }
  @Override public DiagramDataModel getDataModel() { return model; }
  @Override public DiagramPresentationModel getPresentationModel() { return myPresentation; }
  @Override public EditorColorsScheme getColorScheme() { return new EditorColorsScheme() { }; }
  @Override public void update(boolean updateDataModel, boolean relayout) {
    // Edges come from refreshDataModel, so without the flag only the nodes, notes and edges
    // already in the model are mirrored.
    if (updateDataModel) model.refreshDataModel();
    // Nodes are mirrored before edges because creating an edge looks up both endpoints in myNodes.
    // computeIfAbsent keeps existing graph nodes, so repeated updates add only the new ones.
    for (DiagramNode<String> n : model.nodes) myNodes.computeIfAbsent(n, k -> graph.createNode());
    for (DiagramNoteNode<String> n : model.getNotes().values()) {
      myNodes.computeIfAbsent(n, k -> graph.createNode());
      // A note gets its joining edge only once: the check looks for any mirrored edge whose target
      // is the note.
      if (myEdges.keySet().stream().noneMatch(e -> e.getTarget() == n)) {
        // The edge runs from the graph node stored under the note's identifying element to the
        // note's own graph node.
        myEdges.put(new DiagramNoteEdge<>(n.getIdentifyingElement(), n), graph.createEdge(myNodes.get(n.getIdentifyingElement()), myNodes.get(n)));
      }
    }
    // Each model edge keeps its graph edge across updates.
    for (DiagramEdge<String> e : model.getEdges()) myEdges.computeIfAbsent(e, k -> graph.createEdge(myNodes.get(e.getSource()), myNodes.get(e.getTarget())));
    // Presentation listeners are told only after all nodes and edges exist.
    myPresentation.graphUpdated();
  }
  @Override public void relayout() { }
  @Override public void notifyOtherBuilders() { }
  @Override public Project getProject() { return model.getProject(); }
  @Override public Graph2D getGraph() { return graph; }
  @Override public Graph2DView getView() { return view; }
  @Override public double getZoom() { return view.getZoom(); }
  @Override public void setZoom(double zoom) { view.setZoom(zoom); }
  /**
   * The animated flag is ignored, and the zoom is set at once.
   */
  @Override public void setZoom(double zoom, boolean animated) { view.setZoom(zoom); }
  @Override public void fitContent() { view.fitContent(); }
  /**
   * Mirrors the current model without refreshing the data, and ignores the queue flag.
   */
  @Override public void updateGraph(boolean useQueue) { update(false, false); }
  @Override public void updateDataModel() { model.refreshDataModel(); }
  @Override public void updateView(boolean needUpdateRealizers) { myPresentation.viewUpdated(); }
  @Override public void updateRealizers(boolean updateContent) { }
  @Override public void queueUpdate() { }
  @Override public void initialize() { }
  @Override public String getNodeName(DiagramNode<?> node) { return String.valueOf(node.getIdentifyingElement()); }
  @Override public String getEdgeName(DiagramEdge<?> edge) { return null; }
  @Override public Node getNode(DiagramNode<?> nodeObject) { return myNodes.get(nodeObject); }
  @Override public Edge getEdge(DiagramEdge<?> edgeObject) { return myEdges.get(edgeObject); }
  @Override public DiagramNode<?> getNodeObject(Node node) {
    // A reverse lookup by identity of the graph node that scans every entry and gives null when
    // the node is not mirrored.
    return myNodes.entrySet().stream().filter(e -> e.getValue() == node).map(Map.Entry::getKey).findFirst().orElse(null);
  }
  /**
   * Always null, so graph edges are never mapped back to diagram edges.
   */
  @Override public DiagramEdge<?> getEdgeObject(Edge edge) { return null; }
  @Override public void addCustomUpdater(CustomGraphUpdater updater) { }
  @Override public EditMode getEditMode() { return new EditMode(); }
  @Override public boolean isCellEditing() { return false; }
  @Override public Collection<DiagramNode<?>> getNodeObjects() { return myNodes.keySet(); }
  @Override public Collection<DiagramEdge<?>> getEdgeObjects() { return myEdges.keySet(); }
  /**
   * Only the mapping is removed, and the result tells whether the object was mapped.
   */
  @Override public boolean removeNode(DiagramNode<?> node) { return myNodes.remove(node) != null; }
  @Override public boolean removeEdge(DiagramEdge<?> edge) { return myEdges.remove(edge) != null; }
  @Override public void addGraphBuilderListener(GraphBuilderListener listener, Disposable parentDisposable) { }
  @Override public void removeGraphBuilderListener(GraphBuilderListener listener) { }
  @Override public void dispose() { }
}
