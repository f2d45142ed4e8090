/*
 * Keeps a Graph2D in step with the diagram's data model. Each model node and each note gets one
 * graph node. Each model edge, plus one edge from each annotated node to its note, gets one graph
 * edge. Both mappings live in insertion-ordered maps from model objects to graph objects.
 * updateGraph is the only method that adds graph items; update, initialize and queueUpdate may
 * refresh the model first and then call it, and may relayout afterwards. setDataModel must run
 * before any of them, and the default PresentationModel reads realizers back through the same
 * maps.
 */
package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNoteEdge;
import com.intellij.diagram.DiagramNoteNode;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramScopeManager;
import com.intellij.diagram.extras.EditNodeHandler;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.graph.GraphUtil;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.CustomGraphUpdater;
import com.intellij.openapi.graph.builder.DeleteProvider;
import com.intellij.openapi.graph.builder.EdgeCreationPolicy;
import com.intellij.openapi.graph.builder.event.GraphBuilderListener;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.EdgeLabel;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeCellEditor;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.uml.core.actions.UmlCategorySwitcher;
import com.intellij.uml.core.actions.UmlLineToAction;
import com.intellij.uml.core.actions.scopes.UmlScopesActionGroup;
import com.intellij.uml.core.actions.visibility.UmlVisibilityActionGroup;
import com.intellij.uml.utils.DiagramBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The builder of a diagram: it keeps the graph in step with the provider's data model, one graph
 * node per diagram node (notes included) and one graph edge per diagram edge.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class UmlGraphBuilder extends DiagramBuilder {
  @NotNull private final Project myProject;
  @NotNull private final Graph2D myGraph;
  @NotNull private final Graph2DView myView;
  @NotNull private final DiagramProvider myProvider;
  @NotNull private final DiagramPresentationModel myPresentationModel;
  // Not final because it is set after construction by setDataModel; until then every method that
  // reads the model throws NullPointerException.
  private DiagramDataModel myDataModel;
  // Model node to graph node. Insertion order is the order in which nodes first appeared, and
  // getNodeObjects returns that order.
  private final Map<DiagramNode<?>, Node> myNodes = new LinkedHashMap<>();
  // Model edge to graph edge. For a note, the key is the edge instance made by the update that
  // first added it.
  private final Map<DiagramEdge<?>, Edge> myEdges = new LinkedHashMap<>();
  private final List<CustomGraphUpdater> myUpdaters = new ArrayList<>();
  // A listener added with a parent disposable leaves this list when that parent is disposed, or
  // earlier through removeGraphBuilderListener.
  private final List<GraphBuilderListener> myListeners = new ArrayList<>();
  private final EditMode myEditMode = new EditMode();

  public UmlGraphBuilder(@NotNull Project project, @NotNull Graph2D graph, @NotNull Graph2DView view, @NotNull DiagramProvider provider,
                         @Nullable DiagramPresentationModel presentationModel) {
    myProject = project;
    myGraph = graph;
    myView = view;
    myProvider = provider;
    // Without a presentation model of its own from the caller, the builder uses its default, which
    // needs this builder to look up graph objects.
    myPresentationModel = presentationModel != null ? presentationModel : new PresentationModel(this);
  }

  // Links both ways: the builder reads this model, and the model is handed this builder.
  void setDataModel(@NotNull DiagramDataModel dataModel) {
    myDataModel = dataModel;
    dataModel.setBuilder(this);
  }

  @Override
  public @NotNull DiagramProvider getProvider() {
    return myProvider;
  }

  @Override
  public @NotNull DiagramDataModel getDataModel() {
    return myDataModel;
  }

  @Override
  public @NotNull DiagramPresentationModel getPresentationModel() {
    return myPresentationModel;
  }

  @Override
  public @NotNull EditorColorsScheme getColorScheme() {
    return EditorColorsManager.getInstance().getSchemeForCurrentUITheme();
  }

  @Override
  public void update(boolean updateDataModel, boolean relayout) {
    // The model is refreshed before the graph is rebuilt from it, and layout runs only on the
    // rebuilt graph.
    if (updateDataModel) myDataModel.refreshDataModel();
    // useQueue is not read by updateGraph, so the graph is rebuilt at once.
    updateGraph(false);
    if (relayout) relayout();
  }

  @Override
  public void relayout() {
    GraphUtil.doLayout(this);
    myView.updateView();
  }

  /** Makes the graph show the model's nodes, notes and edges, dropping what the model no longer has. */
  @Override
  public void updateGraph(boolean useQueue) {
    // Copies, so that adding notes and note edges below leaves the model's own collections
    // untouched.
    List<DiagramNode<?>> nodes = new ArrayList<>((Collection<DiagramNode<?>>)myDataModel.getNodes());
    List<DiagramEdge<?>> edges = new ArrayList<>((Collection<DiagramEdge<?>>)myDataModel.getEdges());
    // The notes map is raw, hence the cast per entry. Each note becomes a node, plus a fresh edge
    // from the node it annotates to the note.
    for (Object o : myDataModel.getNotes().entrySet()) {
      Map.Entry<DiagramNode, DiagramNoteNode> note = (Map.Entry<DiagramNode, DiagramNoteNode>)o;
      nodes.add(note.getValue());
      edges.add(new DiagramNoteEdge(note.getKey(), note.getValue()));
    }
    // Iterates a copy because removeNode removes from myNodes. removeNode also drops the node's
    // edges from myEdges.
    for (DiagramNode<?> node : new ArrayList<>(myNodes.keySet())) {
      if (!nodes.contains(node)) removeNode(node);
    }
    // Only nodes new to the builder get a graph node; nodes already mapped keep the graph node
    // they had.
    for (DiagramNode<?> node : nodes) myNodes.computeIfAbsent(node, n -> myGraph.createNode());
    // Drops each kept edge that has no match in the new list. A note edge from the last update is
    // not equal to the new one, but isSameEdge matches it by ends and relationship, so it stays.
    myEdges.keySet().removeIf(edge -> edges.stream().noneMatch(e -> isSameEdge(e, edge)) && removeGraphEdge(edge));
    for (DiagramEdge<?> edge : edges) {
      // Edges already shown are skipped with the same match, so a recreated note edge does not get
      // a second graph edge.
      if (myEdges.keySet().stream().anyMatch(e -> isSameEdge(e, edge))) continue;
      Node source = myNodes.get(edge.getSource());
      Node target = myNodes.get(edge.getTarget());
      // An edge with an end that has no graph node is left out.
      if (source != null && target != null) myEdges.put(edge, myGraph.createEdge(source, target));
    }
    // The presentation model hears of the change only after nodes and edges are both settled.
    myPresentationModel.graphUpdated();
  }

  // Returns true even when no graph edge was recorded. As the last test of the removeIf condition,
  // it removes the graph edge as a side effect, and the map entry goes in every case that reaches
  // it.
  private boolean removeGraphEdge(DiagramEdge<?> edge) {
    Edge graphEdge = myEdges.get(edge);
    if (graphEdge != null) myGraph.removeEdge(graphEdge);
    return true;
  }

  /** A note edge is made anew on each update, so edges are the same when they are equal or have the same ends and kind. */
  private static boolean isSameEdge(DiagramEdge<?> e1, DiagramEdge<?> e2) {
    // Ends and relationship are compared by identity, so edges between equal but distinct node
    // objects match only through equals.
    return e1.equals(e2) || e1.getSource() == e2.getSource() && e1.getTarget() == e2.getTarget() && e1.getRelationship() == e2.getRelationship();
  }

  @Override
  public void notifyOtherBuilders() {
    myView.updateView();
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull Graph2D getGraph() {
    return myGraph;
  }

  @Override
  public @NotNull Graph2DView getView() {
    return myView;
  }

  @Override
  public double getZoom() {
    return myView.getZoom();
  }

  @Override
  public void setZoom(double zoom) {
    // Clamps into MIN_ZOOM..MAX_ZOOM: a request above MAX_ZOOM is set as MAX_ZOOM, and one below
    // MIN_ZOOM as MIN_ZOOM.
    myView.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
  }

  @Override
  public void setZoom(double zoom, boolean animated) {
    // The animated flag is not used; the zoom is clamped and set at once.
    setZoom(zoom);
  }

  @Override
  public void fitContent() {
    myView.fitContent();
  }

  @Override
  public void updateDataModel() {
    myDataModel.refreshDataModel();
  }

  @Override
  public void updateView(boolean needUpdateRealizers) {
    // With needUpdateRealizers, the presentation model hears viewUpdated twice: once through
    // updateRealizers and once below.
    if (needUpdateRealizers) updateRealizers(true);
    myView.updateView();
    myPresentationModel.viewUpdated();
  }

  @Override
  public void updateRealizers(boolean updateContent) {
    myPresentationModel.viewUpdated();
  }

  @Override
  public void queueUpdate() {
    // Refreshes the model and rebuilds the graph right away, without relayout; nothing is put in a
    // queue.
    update(true, false);
  }

  @Override
  public void initialize() {
    // The first build refreshes the model and lays out the graph. The editor provider calls this
    // after setting up the scope manager and before marking the model's initialization finished.
    update(true, true);
  }

  @Override
  public @Nullable String getNodeName(@Nullable DiagramNode<?> node) {
    return node == null ? null : myDataModel.getNodeName(node);
  }

  @Override
  public @Nullable String getEdgeName(@Nullable DiagramEdge<?> edge) {
    // An edge is named by its relationship's string form, which is "null" for an edge without one.
    return edge == null ? null : String.valueOf(edge.getRelationship());
  }

  @Override
  public @Nullable Node getNode(@Nullable DiagramNode<?> nodeObject) {
    return myNodes.get(nodeObject);
  }

  @Override
  public @Nullable Edge getEdge(@Nullable DiagramEdge<?> edgeObject) {
    return myEdges.get(edgeObject);
  }

  @Override
  public @Nullable DiagramNode<?> getNodeObject(@Nullable Node node) {
    // Linear search by identity over every entry, because the map is keyed by model node only.
    for (Map.Entry<DiagramNode<?>, Node> entry : myNodes.entrySet()) if (entry.getValue() == node) return entry.getKey();
    return null;
  }

  @Override
  public @Nullable DiagramEdge<?> getEdgeObject(@Nullable Edge edge) {
    for (Map.Entry<DiagramEdge<?>, Edge> entry : myEdges.entrySet()) if (entry.getValue() == edge) return entry.getKey();
    return null;
  }

  @Override
  public void addCustomUpdater(@NotNull CustomGraphUpdater updater) {
    myUpdaters.add(updater);
  }

  @Override
  public @NotNull EditMode getEditMode() {
    return myEditMode;
  }

  @Override
  public boolean isCellEditing() {
    return false;
  }

  @Override
  public @NotNull Collection<DiagramNode<?>> getNodeObjects() {
    // Returns a copy, so callers can keep iterating while the builder removes nodes.
    return new ArrayList<>(myNodes.keySet());
  }

  @Override
  public @NotNull Collection<DiagramEdge<?>> getEdgeObjects() {
    return new ArrayList<>(myEdges.keySet());
  }

  /** Hides the node and its edges from the view; the model keeps it, and the next graph update shows it again. */
  @Override
  public boolean removeNode(@Nullable DiagramNode<?> node) {
    Node graphNode = myNodes.remove(node);
    if (graphNode == null) return false;
    myGraph.removeNode(graphNode);
    // Edges touching the node leave myEdges, matched by identity of their ends; the next
    // updateGraph adds them again once both ends are back.
    myEdges.keySet().removeIf(edge -> edge.getSource() == node || edge.getTarget() == node);
    return true;
  }

  @Override
  public boolean removeEdge(@Nullable DiagramEdge<?> edge) {
    Edge graphEdge = myEdges.remove(edge);
    if (graphEdge == null) return false;
    myGraph.removeEdge(graphEdge);
    return true;
  }

  @Override
  public void addGraphBuilderListener(@NotNull GraphBuilderListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    // Registering the removal with the parent disposable ties the listener's life to its owner.
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Override
  public void removeGraphBuilderListener(@NotNull GraphBuilderListener listener) {
    myListeners.remove(listener);
  }

  /**
   * The in-diagram actions of the node and canvas menus: a switch for each content
   * category, the scopes and the visibility levels where the model has them, and an edge from the
   * selected node to a chosen one.
   */
  @NotNull
  public DefaultActionGroup createActionGroup() {
    DefaultActionGroup group = new DefaultActionGroup();
    // Category switches appear only when the presentation model allows the visible categories to
    // change.
    if (myPresentationModel.allowChangeVisibleCategories()) {
      for (DiagramCategory category : myDataModel.getNodeContentManager().getContentCategories()) group.add(new UmlCategorySwitcher(category, this));
    }
    DiagramScopeManager<?> scopeManager = myDataModel.getScopeManager();
    if (scopeManager != null) group.add(new UmlScopesActionGroup(this, scopeManager));
    if (myDataModel.getVisibilityManager().getVisibilityLevels().length > 0) group.add(new UmlVisibilityActionGroup(this));
    // The create-line action is added last in every case, whatever else the model supports.
    group.add(new UmlLineToAction(DiagramBundle.message("action.name.create.line"), null));
    return group;
  }

  @Override
  public void dispose() {
    // Disposes the data model and then the presentation model, then detaches the editor; the node
    // and edge maps are left as they are.
    myDataModel.dispose();
    myPresentationModel.dispose();
    setEditor(null);
  }

  /** How the diagram is drawn when the provider gives no presentation model of its own. */
  static final class PresentationModel extends DiagramPresentationModel {
    private final UmlGraphBuilder myBuilder;
    /**
     * Each presentation model has its own settings, and their group layouter is the default
     * layout.
     */
    private final GraphSettings mySettings = GraphSettings.create();

    PresentationModel(@NotNull UmlGraphBuilder builder) {
      myBuilder = builder;
    }

    @Override
    public NodeRealizer getNodeRealizer(@Nullable DiagramNode<?> node) {
      Node graphNode = myBuilder.getNode(node);
      // A node not on the graph gets a fresh, unattached realizer rather than null; edges below
      // are handled the same way.
      return graphNode == null ? new NodeRealizer() : myBuilder.getGraph().getRealizer(graphNode);
    }

    @Override
    public EdgeRealizer getEdgeRealizer(@Nullable DiagramEdge<?> edge) {
      Edge graphEdge = myBuilder.getEdge(edge);
      return graphEdge == null ? new EdgeRealizer() : myBuilder.getGraph().getRealizer(graphEdge);
    }

    @Override
    public NodeCellEditor getCustomNodeCellEditor(@Nullable DiagramNode<?> node) {
      return null;
    }

    @Override
    public String getNodeTooltip(@Nullable DiagramNode<?> node) {
      return node == null ? null : node.getTooltip();
    }

    @Override
    public String getEdgeTooltip(@Nullable DiagramEdge<?> edge) {
      return edge == null ? null : String.valueOf(edge.getRelationship());
    }

    /** Hands the node to the provider's edit handler, if it has one. */
    @Override
    public boolean editNode(@Nullable DiagramNode<?> node) {
      EditNodeHandler handler = myBuilder.getProvider().getExtras().getEditNodeHandler();
      // The handler is fetched before the null check, so the provider's extras are asked even for
      // a null node; false means nothing was edited.
      if (node == null || handler == null) return false;
      handler.doEdit(node, this);
      return true;
    }

    @Override
    public boolean editEdge(@Nullable DiagramEdge<?> edge) {
      return false;
    }

    @Override
    public DefaultActionGroup getNodeActionGroup(@Nullable DiagramNode<?> node) {
      // Node and paper menus get the same group, built anew on each request; edge menus get an
      // empty one.
      return myBuilder.createActionGroup();
    }

    @Override
    public DefaultActionGroup getEdgeActionGroup(@Nullable DiagramEdge<?> edge) {
      return new DefaultActionGroup();
    }

    @Override
    public DefaultActionGroup getPaperActionGroup() {
      return myBuilder.createActionGroup();
    }

    @Override
    public Layouter getDefaultLayouter() {
      return mySettings.getGroupLayouter();
    }

    @Override
    public EdgeLabel @NotNull [] getEdgeLabels(@Nullable DiagramEdge<?> edge, @NotNull String place) {
      return EMPTY_LABELS;
    }

    @Override
    public GraphSettings getSettings() {
      return mySettings;
    }

    @Override
    public void customizeSettings(@NotNull Graph2DView view, @NotNull EditMode mode) {
    }

    @Override
    public EdgeCreationPolicy<DiagramNode<?>> getEdgeCreationPolicy() {
      return null;
    }

    @Override
    public DeleteProvider<?, ?> getDeleteProvider() {
      return null;
    }

    @Override
    public String getActionPlace() {
      return "Diagram";
    }

    @Override
    public void dispose() {
    }
  }
}
