/*
 * Captures a diagram editor's state and moves it between a live DiagramBuilder, XML and back. The
 * state holds the provider id, the original element's name, node names with positions, the
 * selection, notes, edge bend points, zoom, view center, layout, enabled categories, scope and
 * visibility. Snapshots come from the builder constructor, usually through makeBuilderSnapshot,
 * which caches one per builder until its graph or view trackers change; empty and read go through
 * the private all-fields constructor. restoreTo replays a state into a builder inside a write
 * action and ends with restorePositionsOnlyTo, which hands edge routing to updateEdges. write with
 * saveTo, and read, form the XML pair; qualified names from the provider's VFS resolver are the
 * keys that join nodes, notes, edges and selection.
 */
package com.intellij.diagram.presentation;

import com.intellij.application.options.CodeStyle;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramNoteEdge;
import com.intellij.diagram.DiagramNoteNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationships;
import com.intellij.diagram.DiagramScopeManager;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.Utils;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.diagram.settings.DiagramConfiguration;
import com.intellij.diagram.settings.DiagramLayout;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.layout.EdgeLayout;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.CollectionFactory;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import net.jcip.annotations.Immutable;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The DiagramState class allows to store diagram state
 * The class is immutable
 */
@Immutable
public final class DiagramState implements FileEditorState {
  @NotNull
  private static final Logger LOG = Logger.getInstance(DiagramState.class);
  /**
   * Name of the visibility level that was current, or null when the model reported none or the XML
   * had no VISIBILITY element.
   */
  @Nullable
  private final String myVisibility;
  /**
   * Scope id; empty takes the configured default scope, and restoreTo passes it to the scope
   * manager even when null.
   */
  @Nullable
  private final String myScope;
  @NotNull
  private final DiagramLayout myLayout;
  @NotNull
  private final Set<DiagramCategory> myEnabledCategories;
  /**
   * Zoom factor of the graph builder; both empty and read default it to 1.
   */
  private final double myZoom;
  /**
   * View center as returned by the view; empty and read default it to the origin.
   */
  @NotNull
  private final Point2D myLocation;
  /**
   * Only a builder snapshot can set this; empty and read always pass false.
   */
  private final boolean myIsEdgeCreationMode;
  private final boolean myIsFitContentAfterLayout;
  private final boolean myDoShowDependencies;
  /**
   * Qualified name of the data model's original element; restoreTo rebuilds the model around it,
   * or clears the model when it is null or no longer resolves.
   */
  @Nullable
  private final String myOriginalFQN;
  @Nullable
  private final String myProviderID;
  /**
   * Every creator passes a LinkedHashSet, so getFQNs and the saved nodes list keep the order in
   * which nodes were first seen.
   */
  @NotNull
  private final Set<@NlsSafe String> myFqns;
  @NotNull
  private final Set<@NlsSafe String> mySelectedNodes;
  /**
   * Note text keyed by the qualified name of the node the note is attached to, so each node keeps
   * at most one note.
   */
  @NotNull
  private final Map<@NlsSafe String, @Nls String> myNotes;
  /**
   * Graph location of each node by name; a name in myFqns may have no entry here, and then
   * getNodeX and getNodeY return an empty string.
   */
  @NotNull
  private final Map<@NlsSafe String, Couple<Double>> myNodesCoord;
  @NotNull
  private final Map<@NlsSafe String, Couple<Double>> myNotesCoord;
  /**
   * Keyed by source name, target name and relationship string, so two edges with the same triple
   * keep only the last one stored.
   */
  @NotNull
  private final Map<Trinity<@NlsSafe String, @NlsSafe String, @NlsSafe String>, EdgeInfo> myEdgesCoord;
  /**
   * Note edges are keyed by the note owner's name alone; target is null in the EdgeInfo that read
   * builds.
   */
  @NotNull
  private final Map<@NlsSafe String, EdgeInfo> myNoteEdgesCoord;

  /**
   * Stores the given collections as they are, without copying; every caller in this class hands
   * over freshly created collections that it no longer touches.
   */
  private DiagramState(@Nullable String visibility,
                       @Nullable String scope,
                       @Nullable String originalFQN,
                       @NotNull DiagramLayout layout,
                       @Nullable String providerID,
                       @NotNull Set<DiagramCategory> enabledCategories,
                       double zoom,
                       @NotNull Point2D location,
                       boolean isEdgeCreationMode,
                       boolean isFitContentAfterLayout,
                       boolean doShowDependencies,
                       @NotNull Set<@NlsSafe String> fqns,
                       @NotNull Set<@NlsSafe String> selectedNodes,
                       @NotNull Map<@NlsSafe String, @Nls String> notes,
                       @NotNull Map<@NlsSafe String, Couple<Double>> nodesCoord,
                       @NotNull Map<Trinity<@NlsSafe String, @NlsSafe String, @NlsSafe String>, EdgeInfo> edgesCoord,
                       @NotNull Map<@NlsSafe String, Couple<Double>> notesCoord,
                       @NotNull Map<@NlsSafe String, EdgeInfo> noteEdgesCoord) {
    myVisibility = visibility;
    myScope = scope;
    myOriginalFQN = originalFQN;
    myLayout = layout;
    myProviderID = providerID;
    myEnabledCategories = enabledCategories;
    myZoom = zoom;
    myLocation = location;
    myIsEdgeCreationMode = isEdgeCreationMode;
    myIsFitContentAfterLayout = isFitContentAfterLayout;
    myDoShowDependencies = doShowDependencies;
    myFqns = fqns;
    mySelectedNodes = selectedNodes;
    myNotes = notes;
    myNodesCoord = nodesCoord;
    myEdgesCoord = edgesCoord;
    myNotesCoord = notesCoord;
    myNoteEdgesCoord = noteEdgesCoord;
  }

  /**
   * Reads the builder's model, graph and view into a new state; makeBuilderSnapshot caches the
   * result per builder.
   */
  @Deprecated
  public DiagramState(@NotNull DiagramBuilder builder) {
    DiagramDataModel<?> dataModel = builder.getDataModel();
    DiagramProvider umlProvider = builder.getProvider();
    //noinspection unchecked
    DiagramVfsResolver<Object> resolver = umlProvider.getVfsResolver();

    DiagramScopeManager<?> scopeManager = dataModel.getScopeManager();
    DiagramNodeContentManager nodeContentManager = dataModel.getNodeContentManager();

    // A model without a scope manager yields a null scope id.
    NamedScope scope = scopeManager == null ? null : scopeManager.getCurrentScope();
    VisibilityLevel level = dataModel.getVisibilityManager().getCurrentVisibilityLevel();

    LinkedHashSet<String> fqns = new LinkedHashSet<>();
    HashSet<String> selectedNodes = new HashSet<>();
    HashMap<String, String> notes = new HashMap<>();
    HashMap<String, Couple<Double>> nodesCoord = new HashMap<>();
    HashMap<Trinity<String, String, String>, EdgeInfo> edgesCoord = new HashMap<>();
    HashMap<String, Couple<Double>> notesCoord = new HashMap<>();
    HashMap<String, EdgeInfo> noteEdgesCoord = new HashMap<>();

    // Nodes whose identifying element has no qualified name are left out entirely, since every map
    // here is keyed by that name.
    for (DiagramNode<?> node : dataModel.getNodes()) {
      String fqn = resolver.getQualifiedName(node.getIdentifyingElement());
      if (fqn != null) {
        fqns.add(fqn);
        Node n = builder.getNode(node);
        // The name stays in fqns even when the builder has no graph node for it; such a node just
        // gets no coordinate and cannot count as selected.
        if (n == null) continue;
        YPoint point = builder.getGraph().getLocation(n);
        nodesCoord.put(fqn, Couple.of(point.getX(), point.getY()));
        if (builder.getGraph().isSelected(n)) selectedNodes.add(fqn);
      }
    }
    // A note is captured only when its owner's name is among the captured nodes, so notes on
    // unnamed nodes are dropped.
    for (DiagramNoteNode note : dataModel.getNotes().values()) {
      String fqn = resolver.getQualifiedName(note.getIdentifyingElement().getIdentifyingElement());
      if (fqn != null && fqns.contains(fqn)) {
        Node n = builder.getNode(note);
        if (n == null) continue;
        YPoint point = builder.getGraph().getLocation(n);
        notesCoord.put(fqn, Couple.of(point.getX(), point.getY()));
        notes.put(fqn, note.getTooltip());
      }
    }

    for (DiagramEdge<?> umlEdge : builder.getEdgeObjects()) {
      Edge edge = builder.getEdge(umlEdge);
      // Presumably checks that the edge object still has a graph edge before its layout is read.
      Utils.assertForgetToRemoveEdge(edge, umlEdge, builder);
      EdgeLayout edgeLayout = builder.getGraph().getEdgeLayout(edge);
      // Edges without an edge layout get no EdgeInfo, so restore leaves their routing to the
      // layouter.
      if (edgeLayout != null) {
        EdgeInfo info = new EdgeInfo(umlEdge, builder);
        // Note edges and ordinary edges go to separate maps with different keys; see the field
        // comments.
        if (umlEdge instanceof DiagramNoteEdge) noteEdgesCoord.put(info.getSrc(), info);
        else edgesCoord.put(Trinity.create(info.getSrc(), info.getTrg(), umlEdge.getRelationship().toString()), info);
      }
    }


    myVisibility = level == null ? null : level.getName();
    myScope = scope == null ? null : scope.getScopeId();
    myOriginalFQN = resolver.getQualifiedName(dataModel.getOriginalElement());
    myLayout = DiagramLayout.getCurrentLayout(builder);
    myProviderID = umlProvider.getID();
    // A TreeSet keeps categories in their natural order, which equality and the written Categories
    // list then follow.
    myEnabledCategories = new TreeSet<>(Arrays.asList(nodeContentManager.getEnabledCategories()));
    myZoom = builder.getGraphBuilder().getZoom();
    myLocation = builder.getView().getCenter();
    myIsEdgeCreationMode = builder.doAllowEdgeCreation();
    myIsFitContentAfterLayout = builder.getPresentationModel().getSettings().isFitContentAfterLayout();
    myDoShowDependencies = builder.getDataModel().isShowDependencies();
    myFqns = fqns;
    mySelectedNodes = selectedNodes;
    myNotes = notes;
    myNodesCoord = nodesCoord;
    myEdgesCoord = edgesCoord;
    myNotesCoord = notesCoord;
    myNoteEdgesCoord = noteEdgesCoord;
  }

  /**
   * Builds a state with no nodes, notes or edges: default scope and layout from
   * DiagramConfiguration, zoom 1, center at the origin, all flags false.
   */
  @NotNull
  public static DiagramState empty(@Nullable DiagramProvider<?> provider) {
    DiagramConfiguration configuration = DiagramConfiguration.getInstance();
    return new DiagramState(
      null,
      configuration.defaultScope,
      null,
      configuration.layout,
      provider != null ? provider.getID() : null,
      new TreeSet<>(),
      1,
      new Point(0, 0),
      false,
      false,
      false,
      new LinkedHashSet<>(),
      new HashSet<>(),
      new HashMap<>(),
      new HashMap<>(),
      new HashMap<>(),
      new HashMap<>(),
      new HashMap<>());
  }

  /**
   * Returns the cached snapshot for this builder, computing a new DiagramState only when the
   * graph-update or view-update tracker of its presentation model has changed since the last
   * computation. The cache key is the builder's identity in a weak map, and the value provider
   * reaches the builder only through a WeakReference, so the cached value itself does not hold the
   * builder in memory.
   */
  @NotNull
  public static DiagramState makeBuilderSnapshot(@NotNull DiagramBuilder builder) {
    WeakReference<DiagramBuilder> builderRef = new WeakReference<>(builder);
    return OUR_STATES_CACHE.computeIfAbsent(builder, (k) ->
      CachedValuesManager.getManager(builder.getProject())
                         .createCachedValue(() -> {
       // The builder must still be alive when the value is recomputed; requireNonNull turns a
       // collected builder into an immediate exception.
       DiagramBuilder b = Objects.requireNonNull(builderRef.get());
       return CachedValueProvider.Result.create(new DiagramState(b), b.getPresentationModel().getModificationTrackerOfGraphUpdates(),
                                                b.getPresentationModel().getModificationTrackerOfViewUpdates());
                         }))
      .getValue();
  }

  @Deprecated
  public void copyFrom(@NotNull DiagramState state) {

  }

  @Deprecated
  public void setOriginalFQN(String originalFQN) {

  }

  @Deprecated
  public void setCurrentVisibility(String currentVisibility) {

  }

  @Override
  public boolean canBeMergedWith(@NotNull FileEditorState otherState, @NotNull FileEditorStateLevel level) {
    // Returning false keeps each state separate: the editor never folds two diagram states into
    // one.
    return false;
  }

  @Nullable
  public String getProviderID() {
    return myProviderID;
  }

  /**
   * The key must match exactly the triple used when capturing or reading; updateEdges passes null
   * for a node whose name it does not know, and such a key does not match a stored edge.
   */
  @Nullable
  public EdgeInfo getEdgeInfo(@Nullable String src, @Nullable String trg, @NotNull String relationshipName) {
    return myEdgesCoord.get(Trinity.create(src, trg, relationshipName));
  }

  @Nullable
  public EdgeInfo getNoteEdgeCoord(@Nullable String fqn) {
    return myNoteEdgesCoord.get(fqn);
  }

  /**
   * Read-only views over the internal maps, so callers cannot change this state through them.
   */
  @NotNull
  public Map<@NlsSafe String, @Nls String> getNotes() {
    return Collections.unmodifiableMap(myNotes);
  }

  @NotNull
  public Map<@NlsSafe String, Couple<Double>> getNotesCoord() {
    return Collections.unmodifiableMap(myNotesCoord);
  }

  @NotNull
  public DiagramLayout getLayout() {
    return myLayout;
  }

  public boolean isEdgeCreationMode() {
    return myIsEdgeCreationMode;
  }

  public boolean isFitContentAfterLayout() {
    return myIsFitContentAfterLayout;
  }

  public boolean isShowDependencies() {
    return myDoShowDependencies;
  }

  @Deprecated
  public boolean isCategoryEnabled(@NotNull DiagramCategory category) {
    // Looks up the provider's content manager rather than this state's own category set, so the
    // answer reflects the provider now, not the snapshot.
    DiagramProvider<Object> provider = DiagramProvider.findByID(myProviderID);
    return provider != null && provider.getNodeContentManager().isCategoryEnabled(category);
  }

  @Deprecated
  public void setCategoryEnabled(@NotNull DiagramCategory category, boolean enabled) {
    DiagramProvider<Object> provider = DiagramProvider.findByID(myProviderID);
    if (provider != null) provider.getNodeContentManager().setCategoryEnabled(category, enabled);
  }

  @Deprecated
  public DiagramCategory @NotNull [] getEnabledCategories() {
    DiagramProvider<Object> provider = DiagramProvider.findByID(myProviderID);
    // An unknown or null provider id yields an empty array.
    DiagramCategory[] categories = provider != null ? provider.getNodeContentManager().getEnabledCategories() : DiagramCategory.EMPTY_ARRAY;
    return categories;
  }

  public double getZoom() {
    return myZoom;
  }

  public String @NotNull [] getFQNs() {
    // Returns a fresh array in insertion order; changing it does not touch this state.
    return ArrayUtilRt.toStringArray(myFqns);
  }

  /**
   * Returns an empty string when the node has no stored coordinate. restorePositionsOnlyTo relies
   * on this: parsing "" throws, and the node is skipped. write saves the empty string as the
   * attribute value.
   */
  @NotNull
  public String getNodeX(@NotNull String fqn) {
    Couple<Double> coord = myNodesCoord.get(fqn);
    return coord == null ? "" : String.valueOf(coord.getFirst());
  }

  @NotNull
  public String getNodeY(@NotNull String fqn) {
    Couple<Double> coord = myNodesCoord.get(fqn);
    return coord == null ? "" : String.valueOf(coord.getSecond());
  }

  /**
   * HashSet order, so the array order is not tied to the order of selection.
   */
  public String @NotNull [] getSelectedNodes() {
    return ArrayUtilRt.toStringArray(mySelectedNodes);
  }

  @NotNull
  public Point2D getCenter() {
    return myLocation;
  }

  public EdgeInfo @NotNull [] getEdgeInfos() {
    // Only ordinary edges; note edges are reached through getNoteEdgeCoord.
    return myEdgesCoord.values().toArray(new EdgeInfo[0]);
  }

  @Nullable
  public String getOriginalFQN() {
    return myOriginalFQN;
  }

  @Nullable
  public String getCurrentVisibility() {
    return myVisibility;
  }

  @Nullable
  public String getCurrentScope() {
    return myScope;
  }

  @Deprecated
  public void update(@NotNull DiagramBuilder builder, boolean updateCategories) {
  }

  /**
   * Counts only node and edge coordinates: a state with node names but no coordinates and no edges
   * is empty here.
   */
  private boolean isEmpty() {
    return myNodesCoord.isEmpty() && myEdgesCoord.isEmpty();
  }

  /**
   * Applies the whole state to a builder: model content first, then graph and selection, then
   * view, then positions. A state with no provider id applies to any builder. One from another
   * provider is ignored, and the error is logged only when it carries coordinates.
   */
  public void restoreTo(@NotNull final DiagramBuilder builder) {
    if (myProviderID != null && !myProviderID.equals(builder.getProvider().getID())) {
      if (!isEmpty()) LOG.error("Can not apply state to the builder of another provider");
      return;
    }

    // Maps qualified name to model node and is shared by every later step, so notes and selection
    // find the nodes added or kept here.
    final HashMap<String, DiagramNode> resolveCache = new HashMap<>();

    WriteAction.run(() -> {
      DiagramDataModel dataModel = builder.getDataModel();
      DiagramVfsResolver resolver = builder.getProvider().getVfsResolver();

      DiagramVisibilityManager visibilityManager = dataModel.getVisibilityManager();
      String visibility = getCurrentVisibility();
      // Matches the saved level by name; an unknown or null name leaves the current level
      // unchanged.
      Arrays.stream(visibilityManager.getVisibilityLevels()).filter(it -> it.getName().equals(visibility)).findFirst()
            .ifPresent(it -> visibilityManager.setCurrentVisibilityLevel(it));

      DiagramScopeManager scopeManager = dataModel.getScopeManager();
      if (scopeManager != null) scopeManager.setCurrentScope(getCurrentScope());

      DiagramNodeContentManager nodeContentManager = dataModel.getNodeContentManager();
      // Every content category is set explicitly, so one missing from the saved set is switched
      // off rather than left as it was.
      for (DiagramCategory category : nodeContentManager.getContentCategories()) {
        nodeContentManager.setCategoryEnabled(category, myEnabledCategories.contains(category));
      }

      // Remembers the nodes present before the rebuild or clear, so their identifying elements can
      // be reused without resolving the names again.
      for (DiagramNode node : new ArrayList<DiagramNode>(dataModel.getNodes())) {
        resolveCache.put(resolver.getQualifiedName(node.getIdentifyingElement()), node);
      }
      // When the original element resolves, the model is rebuilt around it and the rebuilt nodes
      // overwrite the cache entries. Otherwise the model is emptied and only the saved names are
      // added back.
      Object originalElement = myOriginalFQN != null ? resolver.resolveElementByFQN(myOriginalFQN, builder.getProject()) : null;
      if (originalElement != null) {
        dataModel.rebuild(originalElement);
        for (DiagramNode node : (Collection<DiagramNode>)dataModel.getNodes()) {
          resolveCache.put(resolver.getQualifiedName(node.getIdentifyingElement()), node);
        }
      }
      else dataModel.removeAll();

      Project project = builder.getProject();
      for (String fqn : getFQNs()) {
        DiagramNode cachedNode = resolveCache.get(fqn);
        @SuppressWarnings("VariableNotUsedInsideIf")
        Object dataElement = cachedNode != null ? cachedNode.getIdentifyingElement() : resolver.resolveElementByFQN(fqn, project);
        // A null result means the element was not added; the name then gets no cache entry, and
        // notes and selection for it are skipped.
        DiagramNode newNode = dataModel.addElement(dataElement);
        if (newNode != null) resolveCache.put(fqn, newNode);
      }

      for (Map.Entry<String, String> n : getNotes().entrySet()) {
        DiagramNode node = resolveCache.get(n.getKey());
        if (node != null) dataModel.addNote(node, n.getValue());
      }

      GraphSettings graphSettings = builder.getPresentationModel().getSettings();
      // The layouter is set before update, so the update lays out with the saved layout.
      graphSettings.setCurrentLayouter(myLayout.getLayouter(builder));

      //noinspection unchecked
      dataModel.setShowDependencies(isShowDependencies());
      // The model is refreshed and the graph updated before selecting, because selection needs
      // graph nodes that exist only after the update.
      dataModel.refreshDataModel();
      builder.update(true, false);
      // Clears any existing selection first, so only the saved nodes end up selected.
      builder.getGraph().unselectNodes();
      for (String fqn : getSelectedNodes()) {
        DiagramNode umlNode = resolveCache.get(fqn);
        if (umlNode != null) {
          Node node = builder.getNode(umlNode);
          if (node != null) builder.getGraph().setSelected(node, true);
        }
      }

      // restore view
      builder.getGraphBuilder().setZoom(getZoom());
      // The center is set after the zoom.
      builder.getView().setCenter(getCenter().getX(), getCenter().getY());

      // restore node positions
      restorePositionsOnlyTo(builder);
    });
  }

  /**
   * Update cache based on the current graph's data model.
   */
  private static void updateCache(@NotNull DiagramDataModel model, @NotNull Map<String, DiagramNode> cache, @NotNull DiagramVfsResolver resolver) {
    for (DiagramNode node : (Collection<DiagramNode>)model.getNodes()) {
      String fqn = resolver.getQualifiedName(node.getIdentifyingElement());
      if (cache.containsKey(fqn)) cache.put(fqn, node);
    }
  }

  /**
   * Moves the builder's existing nodes and notes to the saved coordinates, then reroutes edges; no
   * node is added or removed. It needs node names to be unique. If two nodes share a name, no
   * position can be matched reliably, so it relayouts the whole graph and returns before touching
   * edges.
   */
  public void restorePositionsOnlyTo(@NotNull DiagramBuilder builder) {
    DiagramVfsResolver resolver = builder.getProvider().getVfsResolver();
    Graph2D graph = builder.getGraph();

    // Maps each placed node to its name so updateEdges can build edge keys from the edge's
    // endpoints.
    HashMap<DiagramNode, String> fqnCache = new HashMap<>();
    HashSet<String> fqns = new HashSet<>();
    for (DiagramNode<?> node : builder.getNodeObjects()) {
      if (node instanceof DiagramNoteNode) {
        // Note nodes are matched by the name of the node they annotate, the same key used when
        // capturing.
        String fqn = resolver.getQualifiedName(((DiagramNoteNode)node).getIdentifyingElement().getIdentifyingElement());
        try {
          Couple<Double> pair = getNotesCoord().get(fqn);
          // A note without a saved coordinate makes pair null; the exception is swallowed and the
          // note keeps its place.
          graph.setLocation(builder.getNode(node), pair.first, pair.second);
        }
        catch (Exception ignored) {
        }
        continue;
      }
      String fqn = resolver.getQualifiedName(node.getIdentifyingElement());
      // Unnamed nodes are not placed and get no fqnCache entry, so edges touching them find no
      // saved route.
      if (fqn == null) continue;
      if (fqns.contains(fqn)) {
        LOG.warn("Several nodes with same fully-qualified names have been detected, can not restore coordinates: " + fqn);
        builder.relayout();
        return;
      }
      fqns.add(fqn);
      fqnCache.put(node, fqn);
      try {
        // A node with no saved coordinate gets "" here, so parseDouble throws and the node keeps
        // its current position.
        double x = Double.parseDouble(getNodeX(fqn));
        double y = Double.parseDouble(getNodeY(fqn));
        graph.setLocation(builder.getNode(node), x, y);
      }
      catch (Exception ignored) {}
    }

    // clear is false, so edges without saved bend points keep the routes the layout gave them.
    updateEdges(builder, builder.getGraph(), fqnCache, false);
    builder.getGraph().updateViews();
  }

  /**
   * Copies saved routes onto the builder's edges. It needs at least two saved points: the first
   * becomes the source point, the last the target point, and those in between become bends. For
   * example, points p0..p3 give source p0, bends p1 and p2, and target p3. With clear set, an edge
   * with no usable route loses its bends.
   */
  public void updateEdges(@NotNull final DiagramBuilder builder, @NotNull Graph2D graph, @NotNull Map<DiagramNode, String> fqnCache, boolean clear) {
    for (DiagramEdge<?> umlEdge : builder.getEdgeObjects()) {
      // A note edge is looked up by its source's name alone; an ordinary edge by source name,
      // target name and relationship string.
      EdgeInfo info = umlEdge instanceof DiagramNoteEdge ?
                      getNoteEdgeCoord(fqnCache.get(umlEdge.getSource()))
                                                         : getEdgeInfo(fqnCache.get(umlEdge.getSource()),
                                                                       fqnCache.get(umlEdge.getTarget()),
                                                                       umlEdge.getRelationship().toString());
      Edge edge = builder.getEdge(umlEdge);
      if (info != null && edge != null && info.getPoints().size() > 1) {
        List<Couple<Double>> points = info.getPoints();
        EdgeLayout edgeLayout = graph.getEdgeLayout(edge);
        if (edgeLayout != null) {
          // Old bends are dropped first, since addPoint appends to whatever the layout already
          // holds.
          edgeLayout.clearPoints();
          YPoint srcP = GraphManager.getGraphManager().createYPoint(points.get(0).getFirst(), points.get(0).getSecond());
          YPoint trgP = GraphManager.getGraphManager()
            .createYPoint(points.get(points.size() - 1).getFirst(), points.get(points.size() - 1).getSecond());
          edgeLayout.setSourcePoint(srcP);
          edgeLayout.setTargetPoint(trgP);
          for (int i = 1; i < points.size() - 1; i++) {
            edgeLayout.addPoint(points.get(i).getFirst(), points.get(i).getSecond());
          }
        }
      }
      else {
        if (clear && edge != null) graph.getEdgeLayout(edge).clearPoints();
      }
    }
  }

  /**
   * Wraps the state in a Diagram root element and writes it to the file; false means the file
   * stayed read-only or writing failed.
   */
  public boolean saveTo(@NotNull final VirtualFile file, @NotNull Project project) {
    Document xml = new Document(new Element("Diagram"));
    write(xml.getRootElement());
    return writeXml(file, project, xml);
  }

  /**
   * Appends the XML that read parses: ID, OriginalElement, nodes, notes, edges, settings,
   * SelectedNodes and Categories, plus SCOPE and VISIBILITY when they are set.
   */
  public void write(@NotNull Element root) {
    DiagramState state = this;

    Element id = new Element("ID");
    id.setText(state.getProviderID());
    root.addContent(id);

    Element originalFQN = new Element("OriginalElement");
    originalFQN.setText(state.getOriginalFQN());
    root.addContent(originalFQN);

    Element fqns = new Element("nodes");
    for (String fqn : state.getFQNs()) {
      // One node child per name, with x and y attributes that are empty when the node has no
      // coordinate; read then keeps the name and skips the coordinate.
      SimpleElement child = new SimpleElement(NODE, X, state.getNodeX(fqn), Y, state.getNodeY(fqn));
      child.setText(fqn);
      fqns.addContent(child);
    }
    root.addContent(fqns);

    Element notesNode = new Element("notes");
    Map<String, Couple<Double>> notesCoord = state.getNotesCoord();
    Map<String, String> notes = state.getNotes();
    // Notes without a saved coordinate are not written, since read drops a note that lacks x or y.
    for (String fqn : notes.keySet()) {
      Couple<Double> pair = notesCoord.get(fqn);
      if (pair != null) {
        SimpleElement note = new SimpleElement(NOTE, X, String.valueOf(pair.first), Y, String.valueOf(pair.second));
        Element node = new Element("node");
        node.setText(fqn);
        note.addContent(node);
        Element value = new Element(VALUE);
        // Escaped here and unescaped in read, so the note text survives the round trip.
        value.setText(StringUtil.escapeStringCharacters(notes.get(fqn)));
        note.addContent(value);
        // The edge element is written even when empty; read then stores a note edge with no
        // points, which updateEdges ignores.
        Element edge = new Element(EDGE);
        EdgeInfo noteEdgeCoord = state.getNoteEdgeCoord(fqn);
        if (noteEdgeCoord != null) {
          for (Couple<Double> p : noteEdgeCoord.getPoints()) {
            edge.addContent(new SimpleElement(POINT, X, p.getFirst().toString(), Y, p.getSecond().toString()));
          }
        }
        note.addContent(edge);
        notesNode.addContent(note);
      }
    }
    root.addContent(notesNode);

    Element edges = new Element(EDGES);
    for (EdgeInfo edgeInfo : state.getEdgeInfos()) {
      String src = edgeInfo.getSrc();
      String trg = edgeInfo.getTrg();
      // Edges with an unknown source or target are not written, because read skips an edge missing
      // either attribute.
      if (src != null && trg != null) {
        String relationshipName = edgeInfo.getRelationshipName();
        // With no relationship name the attribute is omitted, and read rebuilds the key with a
        // null relationship.
        SimpleElement edge = relationshipName != null ?
                             new SimpleElement(EDGE, SOURCE, src, TARGET, trg, RELATIONSHIP, relationshipName)
                                                            : new SimpleElement(EDGE, SOURCE, src, TARGET, trg);
        for (Couple<Double> p : edgeInfo.getPoints()) {
          edge.addContent(new SimpleElement(POINT, X, p.getFirst().toString(), Y, p.getSecond().toString()));
        }
        edges.addContent(edge);
      }
    }
    root.addContent(edges);

    // Layout, zoom, dependency flag and view center share one element; read requires its zoom, x
    // and y attributes.
    SimpleElement settings = new SimpleElement(SETTINGS, LAYOUT, state.getLayout().name(), ZOOM,
                                               String.valueOf(state.getZoom()), SHOW_DEPENDENCIES, String.valueOf(state.isShowDependencies()),
                                               X,
                                               String.valueOf(state.getCenter().getX()), Y,
                                               String.valueOf(state.getCenter().getY()));
    root.addContent(settings);

    Element selectedNodes = new Element(SELECTED_NODES);
    for (String fqn : state.getSelectedNodes()) {
      Element child = new Element(NODE);
      child.setText(fqn);
      selectedNodes.addContent(child);
    }
    root.addContent(selectedNodes);

    Element categories = new Element(CATEGORIES);
    // Categories are written by name; read keeps only the names its provider still knows.
    for (DiagramCategory category : myEnabledCategories) {
      Element cat = new Element(CATEGORY);
      cat.setText(category.getName());
      categories.addContent(cat);
    }
    root.addContent(categories);

    // Scope and visibility are written only when set; read leaves them null when the element is
    // absent.
    if (state.getCurrentScope() != null) {
      Element scope = new Element(SCOPE);
      scope.setText(state.getCurrentScope());
      root.addContent(scope);
    }
    if (state.getCurrentVisibility() != null) {
      Element visibility = new Element(VISIBILITY);
      visibility.setText(state.getCurrentVisibility());
      root.addContent(visibility);
    }
  }

  /**
   * Parses a whole stream with the SAX features below set to false, then delegates to the element
   * reader.
   */
  @NotNull
  public static DiagramState read(@NotNull InputStream stream) throws IOException, JDOMException {
    SAXBuilder saxBuilder = new SAXBuilder();
    // diagram files need no external entities or DTDs
    saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    // Parse errors come out as JDOMException or IOException; the element reader itself does not
    // declare checked exceptions.
    return read(saxBuilder.build(stream).getRootElement());
  }

  @NotNull
  public static DiagramState read(@Nullable Element root) {
    // A null root yields an empty state with no provider.
    if (root == null) return empty(null);
    String visibility = null, scope = null, originalFQN = null;
    DiagramLayout layout = null;
    String providerID = null;
    TreeSet<DiagramCategory> enabledCategories = new TreeSet<>();
    double zoom = 1.0d;
    Point location = new Point(0, 0);
    boolean doShowDependencies = false;
    LinkedHashSet<String> fqns = new LinkedHashSet<>();
    HashSet<String> selectedNodes = new HashSet<>();
    HashMap<String, String> notes = new HashMap<>();
    HashMap<String, Couple<Double>> nodesCoord = new HashMap<>();
    HashMap<Trinity<String, String, String>, EdgeInfo> edgesCoord = new HashMap<>();
    HashMap<String, Couple<Double>> notesCoord = new HashMap<>();
    HashMap<String, EdgeInfo> noteEdgesCoord = new HashMap<>();

    DiagramProvider provider = null;
    Element rawProviderId = root.getChild("ID");
    if (rawProviderId != null) {
      String id = rawProviderId.getText();
      // The id is kept only when a provider with it is registered. Otherwise providerID stays
      // null, categories are not read, and restoreTo will accept any builder.
      provider = id == null ? null : DiagramProvider.findByID(id);
      if (provider != null) providerID = provider.getID();
    }

    Element rawOriginalFQN = root.getChild("OriginalElement");
    if (rawOriginalFQN != null) originalFQN = rawOriginalFQN.getText();

    Element nodes = root.getChild("nodes");
    if (nodes != null) {
      // Every child counts as a node; its name is kept even when the x or y attribute is missing
      // or does not parse, so it just has no coordinate.
      for (Element e : nodes.getChildren()) {
        if (e == null) continue;
        String fqn = e.getText();
        if (fqn != null) {
          fqns.add(fqn);
          try {
            double x = Double.parseDouble(Objects.requireNonNull(e.getAttributeValue("x")));
            double y = Double.parseDouble(Objects.requireNonNull(e.getAttributeValue("y")));
            nodesCoord.put(fqn, Couple.of(x, y));
          }
          catch (Exception ignored) {
          }
        }
      }
    }

    Element rawNotes = root.getChild("notes");
    if (rawNotes != null) {
      for (Element e : rawNotes.getChildren()) {
        if (e == null) continue;
        // A note needs value and node children plus x and y attributes; lacking any of them, it is
        // skipped with no text, coordinate or edge.
        String value = e.getChild(VALUE) == null ? null : StringUtil.unescapeStringCharacters(Objects.requireNonNull(e.getChild(VALUE)).getValue());
        String fqn = e.getChild(NODE) == null ? null : Objects.requireNonNull(e.getChild(NODE)).getValue();
        Attribute x = e.getAttribute(X);
        Attribute y = e.getAttribute(Y);
        if (value == null || fqn == null || x == null || y == null) continue;
        notes.put(fqn, value);
        // Unparsable note coordinates fall back to 0 rather than dropping the note.
        notesCoord.put(fqn, Couple.of(getDouble(x, 0), getDouble(y, 0)));
        Element points = e.getChild(EDGE);
        if (points != null) {
          ArrayList<Couple<Double>> coords = new ArrayList<>();
          for (Element child : points.getChildren()) {
            if (child == null) continue;
            try {
              coords.add(Couple.of(Double.parseDouble(Objects.requireNonNull(child.getAttributeValue(X))),
                                   Double.parseDouble(Objects.requireNonNull(child.getAttributeValue(Y)))));
            }
            catch (Exception ignored) {
            }
          }
          // Stored even when no point parsed; updateEdges ignores routes with fewer than two
          // points.
          noteEdgesCoord.put(fqn, new EdgeInfo(fqn, null, DiagramRelationships.NOTE.toString(), coords));
        }
      }
    }


    Element settings = root.getChild(SETTINGS);
    if (settings != null) {
      // A missing or unknown layout leaves null here, and the default layout is substituted when
      // the state is built.
      layout = DiagramLayout.fromString(settings.getAttributeValue("layout"));
      // A settings element without zoom, x or y attributes makes requireNonNull throw
      // NullPointerException out of read; values that fail to parse fall back to 1 for zoom and 0
      // for the center.
      zoom = getDouble(Objects.requireNonNull(settings.getAttribute(ZOOM)), 1);
      Attribute showDependenciesAttribute = settings.getAttribute(SHOW_DEPENDENCIES);
      // A missing attribute means false; any text other than a case-insensitive "true" also gives
      // false.
      doShowDependencies = showDependenciesAttribute != null ? Boolean.valueOf(showDependenciesAttribute.getValue()) : false;
      Point p = new Point();
      p.setLocation(getDouble(Objects.requireNonNull(settings.getAttribute(X)), 0),
                    getDouble(Objects.requireNonNull(settings.getAttribute(Y)), 0));
      location = p;
    }

    Element rawSelectedNodes = root.getChild(SELECTED_NODES);
    if (rawSelectedNodes != null) {
      ArrayList<String> selNodes = new ArrayList<>();
      for (final Element child : rawSelectedNodes.getChildren()) {
        if (child != null) {
          String fqn = child.getText();
          if (fqn != null) selNodes.add(fqn);
        }
      }
      selectedNodes.addAll(selNodes);
    }

    Element edges = root.getChild(EDGES);
    if (edges != null) {
      for (Element e : edges.getChildren()) {
        if (e == null) continue;
        String src = e.getAttributeValue(SOURCE);
        String trg = e.getAttributeValue(TARGET);
        String relationshipName = e.getAttributeValue(RELATIONSHIP);
        if (src == null || trg == null) continue;
        ArrayList<Couple<Double>> points = new ArrayList<>();
        // Every child of an edge counts as a point; those without parsable x and y are skipped.
        for (Element point : e.getChildren()) {
          if (point == null) continue;
          try {
            double x = Double.parseDouble(Objects.requireNonNull(point.getAttributeValue(X)));
            double y = Double.parseDouble(Objects.requireNonNull(point.getAttributeValue(Y)));
            points.add(Couple.of(x, y));
          }
          catch (Exception ignored) {
          }
        }
        // An edge with fewer than two parsed points is dropped, matching the minimum that
        // updateEdges needs.
        if (points.size() > 1) edgesCoord.put(Trinity.create(src, trg, relationshipName), new EdgeInfo(src, trg, relationshipName, points));
      }
    }

    Element rawCategories = root.getChild(CATEGORIES);
    if (rawCategories != null && provider != null) {
      ArrayList<String> names = new ArrayList<>();
      for (final Element child : rawCategories.getChildren(CATEGORY)) {
        if (child != null) names.add(child.getText());
      }
      // only store present (existing in the provider) categories
      TreeSet<DiagramCategory> cats = new TreeSet<>();
      // Walks the provider's categories, not the saved names, so the result holds only category
      // objects the provider defines.
      for (final DiagramCategory category : provider.getAllContentCategories()) {
        if (names.contains(category.getName())) cats.add(category);
      }
      enabledCategories.addAll(cats);
    }

    Element rawVisibility = root.getChild(VISIBILITY);
    if (rawVisibility != null) {
      visibility = rawVisibility.getText();
    }

    Element rawScope = root.getChild(SCOPE);
    if (rawScope != null) {
      scope = rawScope.getText();
    }

    // Edge-creation mode and fit-content are not part of the XML and always come back false.
    return new DiagramState(visibility,
                            scope,
                            originalFQN,
                            Objects.requireNonNullElse(layout, DiagramLayout.getDefault()),
                            providerID,
                            enabledCategories,
                            zoom,
                            location,
                            false,
                            false,
                            doShowDependencies,
                            fqns,
                            selectedNodes,
                            notes,
                            nodesCoord,
                            edgesCoord,
                            notesCoord,
                            noteEdgesCoord);
  }

  /**
   * Returns defaultValue when the attribute text is missing or not a number; for example "abc"
   * with default 1 gives 1.
   */
  private static double getDouble(@NotNull Attribute attr, double defaultValue) {
    try {
      return Double.parseDouble(attr.getValue());
    }
    catch (Exception ignored) {
      return defaultValue;
    }
  }

  /**
   * Writes inside a write action after asking for the file to be made writable; false when it
   * stays read-only. The XML is pretty-printed with the project's line separator, and any failure
   * while writing is logged and returns false.
   */
  public static boolean writeXml(@NotNull final VirtualFile to, @NotNull Project project, @NotNull Document xml) {
    return WriteAction.compute(() -> {
      ReadonlyStatusHandler.OperationStatus status = ReadonlyStatusHandler.getInstance(project).ensureFilesWritable(Collections.singletonList(to));
      if (status.hasReadonlyFiles()) return false;

      try (OutputStream os = to.getOutputStream(null)) {
        XMLOutputter out = new XMLOutputter();
        String separator = CodeStyle.getSettings(project).getLineSeparator();
        out.setFormat(Format.getPrettyFormat().setLineSeparator(separator));
        out.output(xml, os);
      }
      catch (Exception ex) {
        LOG.error(ex);
        return false;
      }

      return true;
    });
  }

  /**
   * Compares edge mode, zoom, scope, visibility, node, note and edge coordinates, categories,
   * names, center, notes, provider id and selection; layout, original element, fit-content and
   * dependency flags take no part.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DiagramState that = (DiagramState)o;

    if (myIsEdgeCreationMode != that.myIsEdgeCreationMode) return false;
    // Double.compare treats 0.0 and -0.0 as different and NaN as equal to itself, unlike ==.
    if (Double.compare(that.myZoom, myZoom) != 0) return false;
    if (!Objects.equals(myScope, that.myScope)) return false;
    if (!Objects.equals(myVisibility, that.myVisibility)) return false;
    if (!myEdgesCoord.equals(that.myEdgesCoord)) return false;
    if (!myEnabledCategories.equals(that.myEnabledCategories)) return false;
    if (!myFqns.equals(that.myFqns)) return false;
    if (!myLocation.equals(that.myLocation)) return false;
    if (!myNodesCoord.equals(that.myNodesCoord)) return false;
    if (!myNoteEdgesCoord.equals(that.myNoteEdgesCoord)) return false;
    if (!myNotes.equals(that.myNotes)) return false;
    if (!myNotesCoord.equals(that.myNotesCoord)) return false;
    if (!Objects.equals(myProviderID, that.myProviderID)) return false;
    if (!mySelectedNodes.equals(that.mySelectedNodes)) return false;

    return true;
  }

  /**
   * Compares only what a diagram contains: categories, node names, notes, provider id and
   * selection. Zoom, center, all coordinates and edge routes, scope and visibility are ignored.
   */
  public boolean equalsIgnoreCoordinates(@Nullable DiagramState that) {
    if (this == that) return true;
    if (that == null) return false;

    if (!myEnabledCategories.equals(that.myEnabledCategories)) return false;
    if (!myFqns.equals(that.myFqns)) return false;
    if (!myNotes.equals(that.myNotes)) return false;
    if (!Objects.equals(myProviderID, that.myProviderID)) return false;
    if (!mySelectedNodes.equals(that.mySelectedNodes)) return false;

    return true;
  }

  /**
   * Uses only fields that equals also compares, so equal states get equal hashes; scope and
   * visibility are left out of the hash.
   */
  @Override
  public int hashCode() {
    int result;
    long temp;
    result = myEnabledCategories.hashCode();
    result = 31 * result + (myIsEdgeCreationMode ? 1 : 0);
    result = 31 * result + myFqns.hashCode();
    result = 31 * result + myNodesCoord.hashCode();
    result = 31 * result + myEdgesCoord.hashCode();
    result = 31 * result + mySelectedNodes.hashCode();
    result = 31 * result + myNotes.hashCode();
    result = 31 * result + myNotesCoord.hashCode();
    result = 31 * result + myNoteEdgesCoord.hashCode();
    // Zero of either sign hashes as 0L; any other zoom hashes through its long bits folded to an
    // int.
    temp = myZoom != 0.0d ? Double.doubleToLongBits(myZoom) : 0L;
    result = 31 * result + (int)(temp ^ (temp >>> 32));
    result = 31 * result + myLocation.hashCode();
    String id = myProviderID;
    result = 31 * result + (id == null ? 0 : id.hashCode());
    return result;
  }

  /**
   * Keyed by builder identity with weak keys, so an entry goes away once its builder is collected;
   * the map is concurrent because snapshots may be requested from several threads.
   */
  @NotNull
  private static final Map<DiagramBuilder, CachedValue<DiagramState>> OUR_STATES_CACHE = CollectionFactory.createConcurrentWeakIdentityMap();
  /**
   * Element and attribute names of the saved XML; write and read must use the same text for each.
   */
  @NotNull @NonNls private static final String NODES = "nodes";
  @NotNull @NonNls private static final String SETTINGS = "settings";
  @NotNull @NonNls private static final String EDGES = "edges";
  @NotNull @NonNls private static final String SELECTED_NODES = "SelectedNodes";
  @NotNull @NonNls private static final String LAYOUT = "layout";
  @NotNull @NonNls private static final String ZOOM = "zoom";
  @NotNull @NonNls private static final String SHOW_DEPENDENCIES = "showDependencies";
  @NotNull @NonNls private static final String EDGE = "edge";
  @NotNull @NonNls private static final String X = "x";
  @NotNull @NonNls private static final String Y = "y";
  @NotNull @NonNls private static final String NOTES = "notes";
  @NotNull @NonNls private static final String NOTE = "note";
  @NotNull @NonNls private static final String VALUE = "value";
  @NotNull @NonNls private static final String SOURCE = "source";
  @NotNull @NonNls private static final String TARGET = "target";
  @NotNull @NonNls private static final String RELATIONSHIP = "relationship";
  @NotNull @NonNls private static final String POINT = "point";
  @NotNull @NonNls private static final String NODE = "node";
  @NotNull @NonNls private static final String CATEGORIES = "Categories";
  @NotNull @NonNls private static final String CATEGORY = "Category";
  @NotNull @NonNls private static final String ORIGINAL_ELEMENT = "OriginalElement";
  @NotNull @NonNls private static final String ID = "ID";
  @NotNull @NonNls private static final String SCOPE = "SCOPE";
  @NotNull @NonNls private static final String VISIBILITY = "VISIBILITY";
}
