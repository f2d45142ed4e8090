/*
 * Builds and keeps one pre-tuned instance of each graph layouter and edge router, plus a
 * current-layouter choice and a fit-content flag, per settings object. The private constructor
 * tunes every instance through the public static setup methods, which callers can also apply to
 * instances of their own. A layout run can ask getEdgeRouterForLayouter which router fits a
 * layouter. It then brackets the routing with setupDataProvidersForEdgeRouter and
 * removeDataProvidersForEdgeRouter, which register and later drop graph data providers that limit
 * routing to the current selection. setupDataProvidersForEdgesMerging separately registers
 * providers that mark edges with target arrows as directed and, behind a registry flag, group such
 * edges for merging.
 */
package com.intellij.openapi.graph.settings;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.util.DataProviderFactory;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;
import com.intellij.openapi.graph.layout.ComponentLayouter;
import com.intellij.openapi.graph.layout.CompositeLayoutStage;
import com.intellij.openapi.graph.layout.EdgeBundleDescriptor;
import com.intellij.openapi.graph.layout.EdgeBundling;
import com.intellij.openapi.graph.layout.LayoutOrientation;
import com.intellij.openapi.graph.layout.LayoutStage;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.PortConstraintKeys;
import com.intellij.openapi.graph.layout.circular.CircularLayouter;
import com.intellij.openapi.graph.layout.circular.SingleCycleLayouter;
import com.intellij.openapi.graph.layout.genealogy.FamilyTreeLayouter;
import com.intellij.openapi.graph.layout.hierarchic.HierarchicGroupLayouter;
import com.intellij.openapi.graph.layout.hierarchic.HierarchicLayouter;
import com.intellij.openapi.graph.layout.hierarchic.IncrementalHierarchicLayouter;
import com.intellij.openapi.graph.layout.hierarchic.incremental.SimplexNodePlacer;
import com.intellij.openapi.graph.layout.organic.SmartOrganicLayouter;
import com.intellij.openapi.graph.layout.orthogonal.CompactOrthogonalLayouter;
import com.intellij.openapi.graph.layout.orthogonal.DirectedOrthogonalLayouter;
import com.intellij.openapi.graph.layout.orthogonal.OrthogonalLayouter;
import com.intellij.openapi.graph.layout.radial.RadialLayouter;
import com.intellij.openapi.graph.layout.random.RandomLayouter;
import com.intellij.openapi.graph.layout.router.BusRouter;
import com.intellij.openapi.graph.layout.router.ChannelEdgeRouter;
import com.intellij.openapi.graph.layout.router.OrganicEdgeRouter;
import com.intellij.openapi.graph.layout.router.polyline.EdgeRouter;
import com.intellij.openapi.graph.layout.seriesparallel.SeriesParallelLayouter;
import com.intellij.openapi.graph.layout.tree.ARTreeLayouter;
import com.intellij.openapi.graph.layout.tree.BalloonLayouter;
import com.intellij.openapi.graph.layout.tree.GenericTreeLayouter;
import com.intellij.openapi.graph.layout.tree.HVTreeLayouter;
import com.intellij.openapi.graph.layout.tree.TreeReductionStage;
import com.intellij.openapi.graph.view.Arrow;
import com.intellij.openapi.graph.view.EdgeLabel;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.LineType;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Objects;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds preconfigured layouters and edge routers together with the currently selected layouter
 * and the "fit content after layout" flag.
 */
@ThreadSafe
public final class GraphSettings {

  /**
   * Registry key read on each call of setupDataProvidersForEdgesMerging; when it is off, only the
   * directed-edge provider is registered and no edges are grouped for merging.
   */
  @NotNull @NonNls private static final String DO_MERGE_EDGES_REGKEY = "graphs.merge.edges";

  /**
   * Each field holds this settings object's own instance, created through the GraphManager factory
   * when the object is built and tuned in the constructor, so constructing a GraphSettings
   * requires the graph manager to be available.
   */
  @NotNull private final CompactOrthogonalLayouter myCompactOrthogonalLayouter = GraphManager.getGraphManager().createCompactOrthogonalLayouter();
  @NotNull private final ComponentLayouter myComponentLayouter = GraphManager.getGraphManager().createComponentLayouter();
  @NotNull private final DirectedOrthogonalLayouter myDirectedOrthogonalLayouter = GraphManager.getGraphManager().createDirectedOrthogonalLayouter();
  @NotNull private final HierarchicGroupLayouter myGroupLayouter = GraphManager.getGraphManager().createHierarchicGroupLayouter();
  @NotNull private final IncrementalHierarchicLayouter myHierarchicLayouter = GraphManager.getGraphManager().createIncrementalHierarchicLayouter();
  @NotNull private final ChannelEdgeRouter myChannelLayouter = GraphManager.getGraphManager().createChannelEdgeRouter();
  @NotNull private final SeriesParallelLayouter mySeriesParallelLayouter = GraphManager.getGraphManager().createSeriesParallelLayouter();
  @NotNull private final CircularLayouter myCircularLayouter = GraphManager.getGraphManager().createCircularLayouter();
  /**
   * Second circular instance kept apart from myCircularLayouter so that it can carry a bundling
   * descriptor; that descriptor changes how doesImplyOrganicEdgeRouting classifies it.
   */
  @NotNull private final CircularLayouter myEdgeBundledCircularLayouter = GraphManager.getGraphManager().createCircularLayouter();
  @NotNull private final RadialLayouter myRadialLayouter = GraphManager.getGraphManager().createRadialLayouter();
  @NotNull private final RadialLayouter myEdgeBundledRadialLayouter = GraphManager.getGraphManager().createRadialLayouter();
  @NotNull private final SingleCycleLayouter mySingleCycleLayouter = GraphManager.getGraphManager().createSingleCycleLayouter();
  @NotNull private final ARTreeLayouter myARTreeLayouter = GraphManager.getGraphManager().createARTreeLayouter();
  @NotNull private final BalloonLayouter myBalloonLayouter = GraphManager.getGraphManager().createBalloonLayouter();
  @NotNull private final BalloonLayouter myEdgeBundledBalloonLayouter = GraphManager.getGraphManager().createBalloonLayouter();
  @NotNull private final FamilyTreeLayouter myFamilyTreeLayouter = GraphManager.getGraphManager().createFamilyTreeLayouter();
  @NotNull private final GenericTreeLayouter myGenericTreeLayouter = GraphManager.getGraphManager().createGenericTreeLayouter();
  @NotNull private final HVTreeLayouter myHVTreeLayouter = GraphManager.getGraphManager().createHVTreeLayouter();
  @NotNull private final RandomLayouter myRandomLayouter = GraphManager.getGraphManager().createRandomLayouter();
  @NotNull private final SmartOrganicLayouter myOrganicLayouter = GraphManager.getGraphManager().createSmartOrganicLayouter();
  /**
   * Edge-bundled organic layout is modelled as an organic edge router whose core layouter is a
   * composite stage around a separate smart organic layouter; see setupEdgeBundledOrganicLayouter.
   */
  @NotNull private final OrganicEdgeRouter myEdgeBundledOrganicLayouter = GraphManager.getGraphManager().createOrganicEdgeRouter();

  /**
   * Routers handed out by getEdgeRouterForLayouter and configured per run by the data-provider
   * methods; only the bus and organic ones are ever returned there.
   */
  @NotNull private final EdgeRouter myOrthogonalEdgeRouter = GraphManager.getGraphManager().createEdgeRouter();
  @NotNull private final BusRouter myBusOrthogonalEdgeRouter = GraphManager.getGraphManager().createBusRouter();
  @NotNull private final OrganicEdgeRouter myOrganicEdgeRouter = GraphManager.getGraphManager().createOrganicEdgeRouter();


  /**
   * Volatile so that a layouter chosen on one thread is seen by others. The field swaps only the
   * reference; the layouter objects themselves are shared and mutable.
   */
  @NotNull private volatile Layouter myCurrentLayouter;
  private volatile boolean myFitContentAfterLayout = true;

  /**
   * Shared instance created when the class initializes; setters called on it change the settings
   * seen by every caller that uses DEFAULT.
   */
  @NotNull public final static GraphSettings DEFAULT = new GraphSettings();

  /**
   * Returns a fresh, independent settings object whose layouters are separate from those of
   * DEFAULT.
   */
  @NotNull
  public static GraphSettings create() {
    return new GraphSettings();
  }

  /**
   * Field initializers have already run when this body starts, so every instance exists before it
   * is tuned. Each setup call touches only its argument or objects it creates, so the order of
   * these calls does not change the result.
   */
  private GraphSettings() {
    setupCompactOrthogonalLayouter(myCompactOrthogonalLayouter);
    setupComponentLayouter(myComponentLayouter);
    setupDirectedOrthogonalLayouter(myDirectedOrthogonalLayouter);
    setupGroupLayouter(myGroupLayouter);
    setupHierarchicLayouter(myHierarchicLayouter);
    setupChannelLayouter(myChannelLayouter);
    setupSeriesParallelLayouter(mySeriesParallelLayouter);
    setupCircularLayouter(myCircularLayouter);
    setupEdgeBundledCircularLayouter(myEdgeBundledCircularLayouter);
    setupRadialLayouter(myRadialLayouter);
    setupEdgeBundledRadialLayouter(myEdgeBundledRadialLayouter);
    setupSingleCycleLayouter(mySingleCycleLayouter);
    setupARTreeLayouter(myARTreeLayouter);
    setupBalloonLayouter(myBalloonLayouter);
    setupEdgeBundledBalloonLayouter(myEdgeBundledBalloonLayouter);
    setupFamilyTreeLayouter(myFamilyTreeLayouter);
    setupGenericTreeLayouter(myGenericTreeLayouter);
    setupHVTreeLayouter(myHVTreeLayouter);
    setupRandomLayouter(myRandomLayouter);
    setupOrganicLayouter(myOrganicLayouter);
    setupEdgeBundledOrganicLayouter(myEdgeBundledOrganicLayouter);

    setupOrthogonalEdgeRouter(myOrthogonalEdgeRouter);
    setupBusOrthogonalEdgeRouter(myBusOrthogonalEdgeRouter);
    setupOrganicEdgeRouter(myOrganicEdgeRouter);

    // The hierarchic group layouter is the initial selection until setCurrentLayouter replaces it.
    myCurrentLayouter = myGroupLayouter;
  }

  @NotNull
  public Layouter getCurrentLayouter() {
    return myCurrentLayouter;
  }

  public void setCurrentLayouter(@NotNull Layouter currentLayouter) {
    myCurrentLayouter = currentLayouter;
  }

  public boolean isFitContentAfterLayout() {
    return myFitContentAfterLayout;
  }

  public void setFitContentAfterLayout(boolean fitContentAfterLayout) {
    myFitContentAfterLayout = fitContentAfterLayout;
  }

  /**
   * Providers are anonymous adapters that read the edge realizer each time the layouter queries
   * them, so arrow and style changes made after registration are still seen during the next
   * layout.
   */
  public static void setupDataProvidersForEdgesMerging(@NotNull final Graph2D graph) {
    DataProviderFactory.ProviderAdapter directedDP = new DataProviderFactory.ProviderAdapter() {
      // An edge counts as directed only when its target end draws an arrow; an edge with an arrow
      // only at the source is treated as undirected.
      public boolean getBool(Object obj) {
        return graph.getRealizer((Edge)obj).getTargetArrow() != Arrow.NONE;
      }
    };
    graph.addDataProvider(DirectedOrthogonalLayouter.DIRECTED_EDGE_DPKEY, directedDP);

    if (Registry.is(DO_MERGE_EDGES_REGKEY)) {
      // Returns null for edges without a target arrow, so those edges get no group. Every other
      // edge gets a bus descriptor wrapping an EdgeMergeIdentity built from its target node, line
      // type, line color and label. For example, two solid black edges into node C, both labelled
      // with the same text, give equal identities; a third edge into C in another color gives a
      // different one.
      DataProviderFactory.ProviderAdapter targetGroupDP = new DataProviderFactory.ProviderAdapter() {
        @Override
        public Object get(Object obj) {
          Edge edge = (Edge)obj;
          EdgeRealizer er = graph.getRealizer(edge);
          if (er.getTargetArrow() == Arrow.NONE) {
            return null;
          }
          // A new descriptor is created on every query; the grouping key inside it is the
          // value-based EdgeMergeIdentity.
          return GraphManager.getGraphManager()
            .createBusDescriptor(new EdgeMergeIdentity(edge.target(), er.getLineType(), er.getLineColor(), er.getLabel()));
        }
      };
      // The same provider object serves both keys, so port grouping at targets and bus assignment
      // in the bus router use one grouping rule.
      graph.addDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY, targetGroupDP);
      graph.addDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY, targetGroupDP);
    }
  }

  /**
   * Tested with instanceof, so subclasses of the listed types also qualify. ChannelEdgeRouter is a
   * router, yet it is listed here and therefore maps to orthogonal routing.
   */
  public static boolean doesImplyOrthogonalEdgeRouting(@NotNull Layouter layouter) {
    return layouter instanceof CompactOrthogonalLayouter ||
           layouter instanceof ComponentLayouter ||
           layouter instanceof DirectedOrthogonalLayouter ||
           layouter instanceof HierarchicGroupLayouter ||
           layouter instanceof IncrementalHierarchicLayouter ||
           layouter instanceof ChannelEdgeRouter ||
           layouter instanceof SeriesParallelLayouter ||

           layouter instanceof ARTreeLayouter ||
           layouter instanceof FamilyTreeLayouter ||
           layouter instanceof HVTreeLayouter
      ;
  }

  /**
   * Circular and radial layouters count as organic only while their default bundle descriptor does
   * not bundle. The bundled instances set up by setupEdgeBundledCircularLayouter and
   * setupEdgeBundledRadialLayouter therefore return false here and get no router replacement.
   */
  public static boolean doesImplyOrganicEdgeRouting(@NotNull Layouter layouter) {
    if (layouter instanceof OrganicEdgeRouter || layouter instanceof SmartOrganicLayouter || layouter instanceof RandomLayouter || layouter instanceof SingleCycleLayouter) {
      return true;
    }

    if (layouter instanceof CircularLayouter) {
      // Reads the descriptor on each call, so a bundling flag changed on the layouter later is
      // reflected in the answer.
      return !((CircularLayouter)layouter).getEdgeBundling().getDefaultBundleDescriptor().isBundled();
    }

    if (layouter instanceof RadialLayouter) {
      return !((RadialLayouter)layouter).getEdgeBundling().getDefaultBundleDescriptor().isBundled();
    }

    return false;
  }

  /**
   * Picks an edge router based on a general layouter guided by the following rules:
   * 1. If [{@link GraphSettings#doesImplyOrthogonalEdgeRouting(Layouter)}] == true, the {@link BusRouter} is returned.
   * <p/>
   * 2. Otherwise, if [{@link GraphSettings#doesImplyOrganicEdgeRouting(Layouter)}] == true, the {@link OrganicEdgeRouter} is returned.
   * <p/>
   * 3. If neither of these 2 methods return true, then user's router shouldn't be replaced.
   *
   * @return edge router or {@code null} if user's edge router shouldn't be replaced
   */
  public
  @Nullable
  Layouter getEdgeRouterForLayouter(@NotNull Layouter layouter) {
    // Orthogonal is tested first, so a layouter matching both checks gets the bus router. For
    // example, a BalloonLayouter or GenericTreeLayouter matches neither check and gets null, while
    // a non-bundled RadialLayouter gets the organic router.
    if (doesImplyOrthogonalEdgeRouting(layouter)) {
      return myBusOrthogonalEdgeRouter;
    }

    if (doesImplyOrganicEdgeRouting(layouter)) {
      return myOrganicEdgeRouter;
    }

    return null;
  }


  /**
   * Dispatches on the router's runtime type to the matching private setup; EdgeRouter is tested
   * before BusRouter and OrganicEdgeRouter. It should be paired with
   * removeDataProvidersForEdgeRouter on the same router and builder so that selection providers do
   * not remain on the graph.
   */
  public static void setupDataProvidersForEdgeRouter(@NotNull Layouter router, @NotNull GraphBuilder<?, ?> builder) {
    if (router instanceof EdgeRouter) {
      setupDataProvidersForOrthogonalEdgeRouter((EdgeRouter)router, builder);
      return;
    }

    if (router instanceof BusRouter) {
      setupDataProvidersForBusOrthogonalEdgeRouter((BusRouter)router, builder);
      return;
    }

    if (router instanceof OrganicEdgeRouter) {
      setupDataProvidersForOrganicEdgeRouter((OrganicEdgeRouter)router, builder);
      return;
    }

    // For an unrecognised router type, the method only logs an error and registers nothing.
    Logger.getInstance(GraphSettings.class).error("Unknown edge router");
  }

  /**
   * Same type dispatch as the setup method, so a router passed to both reaches the matching remove
   * routine.
   */
  public static void removeDataProvidersForEdgeRouter(@NotNull Layouter router, @NotNull GraphBuilder<?, ?> builder) {
    if (router instanceof EdgeRouter) {
      removeDataProvidersForOrthogonalEdgeRouter((EdgeRouter)router, builder);
      return;
    }

    if (router instanceof BusRouter) {
      removeDataProvidersForBusOrthogonalEdgeRouter((BusRouter)router, builder);
      return;
    }

    if (router instanceof OrganicEdgeRouter) {
      removeDataProvidersForOrganicEdgeRouter((OrganicEdgeRouter)router, builder);
      return;
    }

    Logger.getInstance(GraphSettings.class).error("Unknown edge router");
  }

  /**
   * Selected nodes take priority over selected edges. With neither selected, the router routes all
   * edges and no provider is added.
   */
  private static void setupDataProvidersForOrthogonalEdgeRouter(@NotNull final EdgeRouter router, @NotNull GraphBuilder<?, ?> builder) {
    final Graph2D graph = builder.getGraph();

    // A cursor reports ok() when it has a current element, so this branch runs only if at least
    // one node is selected.
    if (graph.selectedNodes().ok()) {
      router.setSphereOfAction(EdgeRouter.ROUTE_EDGES_AT_SELECTED_NODES);
      // The selection is copied into a set when the providers are set up, so later selection
      // changes do not affect this run; lookups by the router are constant-time hash checks.
      final HashSet<Node> selectedNodes = new HashSet<>(GraphViewUtil.getSelectedNodes(graph));
      graph.addDataProvider(router.getSelectedNodesDpKey(), new DataProviderFactory.ProviderAdapter() {
        @Override
        public boolean getBool(final Object dataHolder) {
          return selectedNodes.contains(dataHolder);
        }
      });
    }
    else if (graph.selectedEdges().ok()) {
      router.setSphereOfAction(EdgeRouter.ROUTE_SELECTED_EDGES);
      final HashSet<Edge> selectedEdges = new HashSet<>(GraphViewUtil.getSelectedEdges(graph));
      graph.addDataProvider(router.getSelectedEdgesDpKey(), new DataProviderFactory.ProviderAdapter() {
        @Override
        public boolean getBool(final Object dataHolder) {
          return selectedEdges.contains(dataHolder);
        }
      });
    }
    else {
      router.setSphereOfAction(EdgeRouter.ROUTE_ALL_EDGES);
    }
  }

  /**
   * Converts either selection kind into an edge subset. With selected nodes, the subset holds
   * every edge that has at least one selected endpoint. For example, selecting node B in a graph
   * with edges A-B, B-C and C-D gives the subset {A-B, B-C}.
   */
  private static void setupDataProvidersForBusOrthogonalEdgeRouter(@NotNull BusRouter router, @NotNull GraphBuilder<?, ?> builder) {
    final Graph2D graph = builder.getGraph();
    final HashSet<Object> selectedEdges = new HashSet<>();

    if (graph.selectedNodes().ok()) {
      router.setScope(BusRouter.SCOPE_SUBSET);
      for (Edge e : graph.getEdgeArray()) {
        if (graph.isSelected(e.source()) || graph.isSelected(e.target())) {
          selectedEdges.add(e);
        }
      }
    }
    else if (graph.selectedEdges().ok()) {
      router.setScope(BusRouter.SCOPE_SUBSET);
      ContainerUtil.addAll(selectedEdges, GraphViewUtil.getSelectedEdges(graph));
    }
    else {
      router.setScope(BusRouter.SCOPE_ALL);
    }

    // The provider is added only when at least one edge was collected; the scope set above does
    // not depend on this.
    if (!selectedEdges.isEmpty()) {
      graph.addDataProvider(router.getSelectedEdgesDpKey(), new DataProviderFactory.ProviderAdapter() {
        @Override
        public boolean getBool(final Object dataHolder) {
          return selectedEdges.contains(dataHolder);
        }
      });
    }
  }

  /**
   * Collects edges the same way as the bus setup but sets no scope on the router. Routing is
   * narrowed only through the ROUTE_EDGE_DPKEY provider, which is registered only when at least
   * one edge was collected.
   */
  private static void setupDataProvidersForOrganicEdgeRouter(@NotNull OrganicEdgeRouter router, @NotNull GraphBuilder<?, ?> builder) {
    final Graph2D graph = builder.getGraph();
    final HashSet<Object> selectedEdges = new HashSet<>();

    if (graph.selectedNodes().ok()) {
      for (Edge e : graph.getEdgeArray()) {
        if (graph.isSelected(e.source()) || graph.isSelected(e.target())) {
          selectedEdges.add(e);
        }
      }
    }
    else if (graph.selectedEdges().ok()) {
      ContainerUtil.addAll(selectedEdges, GraphViewUtil.getSelectedEdges(graph));
    }

    if (!selectedEdges.isEmpty()) {
      graph.addDataProvider(OrganicEdgeRouter.ROUTE_EDGE_DPKEY, new DataProviderFactory.ProviderAdapter() {
        @Override
        public boolean getBool(final Object dataHolder) {
          return selectedEdges.contains(dataHolder);
        }
      });
    }
  }

  /**
   * Removes both selection keys, because which one was registered depended on the selection at
   * setup time.
   */
  private static void removeDataProvidersForOrthogonalEdgeRouter(@NotNull EdgeRouter router, @NotNull GraphBuilder<?, ?> builder) {
    final Graph2D graph = builder.getGraph();
    graph.removeDataProvider(router.getSelectedNodesDpKey());
    graph.removeDataProvider(router.getSelectedEdgesDpKey());
  }

  private static void removeDataProvidersForBusOrthogonalEdgeRouter(@NotNull BusRouter router, @NotNull GraphBuilder<?, ?> builder) {
    builder.getGraph().removeDataProvider(router.getSelectedEdgesDpKey());
  }

  private static void removeDataProvidersForOrganicEdgeRouter(@NotNull OrganicEdgeRouter router, @NotNull GraphBuilder<?, ?> builder) {
    builder.getGraph().removeDataProvider(OrganicEdgeRouter.ROUTE_EDGE_DPKEY);
  }

  @NotNull
  public static CompactOrthogonalLayouter setupCompactOrthogonalLayouter(@NotNull CompactOrthogonalLayouter layouter) {
    return layouter;
  }

  @NotNull
  public static ComponentLayouter setupComponentLayouter(@NotNull ComponentLayouter layouter) {
    return layouter;
  }

  @NotNull
  public static DirectedOrthogonalLayouter setupDirectedOrthogonalLayouter(@NotNull DirectedOrthogonalLayouter layouter) {
    // Places nodes on a 20-unit grid with post-processing enabled and lays the graph out from
    // bottom to top.
    layouter.setGrid(20);
    layouter.setUsePostprocessing(true);
    layouter.setLayoutOrientation(LayoutOrientation.BOTTOM_TO_TOP);
    return layouter;
  }

  @NotNull
  public static HierarchicGroupLayouter setupGroupLayouter(@NotNull HierarchicGroupLayouter layouter) {
    // Bottom-to-top orientation with at least 20 units between nodes and 50 between layers; edges
    // are routed orthogonally.
    layouter.setOrientationLayouter(GraphManager.getGraphManager().createOrientationLayouter(LayoutOrientation.BOTTOM_TO_TOP));
    layouter.setMinimalNodeDistance(20);
    layouter.setMinimalLayerDistance(50);
    layouter.setRoutingStyle(HierarchicLayouter.ROUTE_ORTHOGONAL);
    return layouter;
  }

  @NotNull
  public static IncrementalHierarchicLayouter setupHierarchicLayouter(@NotNull IncrementalHierarchicLayouter layouter) {
    layouter.setOrientationLayouter(GraphManager.getGraphManager().createOrientationLayouter(LayoutOrientation.BOTTOM_TO_TOP));
    layouter.setOrthogonallyRouted(true);
    layouter.setMinimumLayerDistance(50);
    layouter.getNodeLayoutDescriptor().setMinimumDistance(20);
    layouter.getEdgeLayoutDescriptor().setMinimumFirstSegmentLength(30);
    layouter.getEdgeLayoutDescriptor().setMinimumLastSegmentLength(30);
    // The cast assumes the layouter's node placer is a SimplexNodePlacer; with any other placer
    // the cast throws ClassCastException here, during construction of GraphSettings.
    final SimplexNodePlacer nodePlacer = (SimplexNodePlacer)layouter.getNodePlacer();
    nodePlacer.setHorizontalCompactionEnabled(true);
    return layouter;
  }


  @NotNull
  public static ChannelEdgeRouter setupChannelLayouter(@NotNull ChannelEdgeRouter layouter) {
    // A fresh orthogonal layouter with a 20-unit grid and space and crossing post-processing
    // becomes the channel router's core layouter; it is not shared with any other field.
    final OrthogonalLayouter coreLayouter =
      GraphManager.getGraphManager().createOrthogonalLayouter();
    coreLayouter.setGrid(20);
    coreLayouter.setUseSpacePostprocessing(true);
    coreLayouter.setUseCrossingPostprocessing(true);

    layouter.setCoreLayouter(coreLayouter);

    return layouter;
  }

  @NotNull
  public static SeriesParallelLayouter setupSeriesParallelLayouter(@NotNull SeriesParallelLayouter layouter) {
    return layouter;
  }

  @NotNull
  public static CircularLayouter setupCircularLayouter(@NotNull CircularLayouter layouter) {
    return layouter;
  }

  @NotNull
  public static CircularLayouter setupEdgeBundledCircularLayouter(@NotNull CircularLayouter layouter) {
    // Replaces the default bundle descriptor with one that bundles edges with Bezier fitting
    // turned off. The bundled flag is what doesImplyOrganicEdgeRouting reads.
    final EdgeBundling ebc = layouter.getEdgeBundling();
    EdgeBundleDescriptor descriptor = GraphManager.getGraphManager().createEdgeBundleDescriptor();
    descriptor.setBundled(true);
    descriptor.setBezierFittingEnabled(false);
    ebc.setDefaultBundleDescriptor(descriptor);

    return layouter;
  }

  @NotNull
  public static RadialLayouter setupRadialLayouter(@NotNull RadialLayouter layouter) {
    return layouter;
  }

  @NotNull
  public static RadialLayouter setupEdgeBundledRadialLayouter(@NotNull RadialLayouter layouter) {
    final EdgeBundling ebc = layouter.getEdgeBundling();
    EdgeBundleDescriptor descriptor = GraphManager.getGraphManager().createEdgeBundleDescriptor();
    descriptor.setBundled(true);
    descriptor.setBezierFittingEnabled(false);
    ebc.setDefaultBundleDescriptor(descriptor);

    return layouter;
  }

  @NotNull
  public static SingleCycleLayouter setupSingleCycleLayouter(@NotNull SingleCycleLayouter layouter) {
    return layouter;
  }

  @NotNull
  public static ARTreeLayouter setupARTreeLayouter(@NotNull ARTreeLayouter layouter) {
    return layouter;
  }

  @NotNull
  public static BalloonLayouter setupBalloonLayouter(@NotNull BalloonLayouter layouter) {
    // Every edge in a balloon layout is at least 40 units long.
    layouter.setMinimalEdgeLength(40);
    return layouter;
  }

  @NotNull
  public static BalloonLayouter setupEdgeBundledBalloonLayouter(@NotNull BalloonLayouter layouter) {
    // The bundling descriptor is set on a new tree reduction stage, not on the balloon layouter.
    // The stage is then prepended to the layouter, which gets the same minimal edge length as the
    // plain balloon layouter.
    TreeReductionStage trc = GraphManager.getGraphManager().createTreeReductionStage();
    final EdgeBundling ebc = trc.getEdgeBundling();
    EdgeBundleDescriptor descriptor = GraphManager.getGraphManager().createEdgeBundleDescriptor();
    descriptor.setBundled(true);
    descriptor.setBezierFittingEnabled(false);
    ebc.setDefaultBundleDescriptor(descriptor);

    layouter.setMinimalEdgeLength(40);
    layouter.prependStage(trc);

    return layouter;
  }

  @NotNull
  public static FamilyTreeLayouter setupFamilyTreeLayouter(@NotNull FamilyTreeLayouter layouter) {
    return layouter;
  }

  @NotNull
  public static GenericTreeLayouter setupGenericTreeLayouter(@NotNull GenericTreeLayouter layouter) {
    return layouter;
  }

  @NotNull
  public static HVTreeLayouter setupHVTreeLayouter(@NotNull HVTreeLayouter layouter) {
    // Leaves 40 units of horizontal and vertical space between tree nodes.
    layouter.setHorizontalSpace(40);
    layouter.setVerticalSpace(40);
    return layouter;
  }

  @NotNull
  public static RandomLayouter setupRandomLayouter(@NotNull RandomLayouter layouter) {
    // Random placement is confined to a 3000 by 3000 area with its corner at the origin.
    layouter.setLayoutBounds(new Rectangle(0, 0, 3000, 3000));
    return layouter;
  }

  @NotNull
  public static SmartOrganicLayouter setupOrganicLayouter(@NotNull SmartOrganicLayouter layouter) {
    // Respects node sizes and keeps nodes at least 40 units apart without overlaps.
    layouter.setNodeSizeAware(true);
    layouter.setMinimalNodeDistance(40);
    layouter.setNodeOverlapsAllowed(false);
    return layouter;
  }

  @NotNull
  public static OrganicEdgeRouter setupEdgeBundledOrganicLayouter(@NotNull OrganicEdgeRouter layouter) {
    // A separate smart organic instance is tuned with setupOrganicLayouter, so later changes to
    // myOrganicLayouter do not reach this composite.
    SmartOrganicLayouter organicLayouter = GraphManager.getGraphManager().createSmartOrganicLayouter();
    setupOrganicLayouter(organicLayouter);

    LayoutStage nodeEnlarger = layouter.createNodeEnlargementStage();

    // Stages are appended in this order: node enlargement from the router, bend conversion, then
    // overlap removal with zero extra distance. All of them wrap the organic core layouter.
    final CompositeLayoutStage cls = GraphManager.getGraphManager().createCompositeLayoutStage();
    cls.appendStage(nodeEnlarger);
    cls.appendStage(GraphManager.getGraphManager().createBendConverter());
    cls.appendStage(GraphManager.getGraphManager().createRemoveOverlapsLayoutStage(0d));
    cls.setCoreLayouter(organicLayouter);

    layouter.setCoreLayouter(cls);

    // Router options match those applied by setupOrganicEdgeRouter: route every edge, without
    // bends, with a minimal distance of 10.
    layouter.setRoutingAll(true);
    layouter.setUsingBends(false);
    layouter.setMinimalDistance(10);

    return layouter;
  }


  @NotNull
  public static EdgeRouter setupOrthogonalEdgeRouter(@NotNull EdgeRouter router) {
    // Enables rerouting and keeps parallel edge segments at least 10 units apart.
    router.setReroutingEnabled(true);
    router.getDefaultEdgeLayoutDescriptor().setMinimalEdgeToEdgeDistance(10);

    return router;
  }

  @NotNull
  public static BusRouter setupBusOrthogonalEdgeRouter(@NotNull BusRouter router) {
    // Enables rerouting, keeps edges 15 units from other edges on a 15-unit grid, asks for at
    // least 2 connections per bus and prefers 3 backbone segments.
    router.setReroutingEnabled(true);
    router.setMinimumDistanceToEdge(15);
    router.setGridSpacing(15);
    router.setMinimumBusConnectionsCount(2);
    router.setPreferredBackboneSegmentCount(3);
    return router;
  }

  @NotNull
  public static OrganicEdgeRouter setupOrganicEdgeRouter(@NotNull OrganicEdgeRouter router) {
    // Routes all edges as straight links without bends, keeping a minimal distance of 10.
    router.setRoutingAll(true);
    router.setUsingBends(false);
    router.setMinimalDistance(10);
    return router;
  }


  /**
   * Value key for edge merging: two edges get equal identities when they share a target node, line
   * type, line color and label text.
   */
  private static final class EdgeMergeIdentity {
    @NotNull private final Node myNode;
    @NotNull private final LineType myLineType;
    @NotNull private final Color myLineColor;
    @Nullable private final String myEdgeLabelText;

    private EdgeMergeIdentity(@NotNull Node node, @NotNull LineType lineType, @NotNull Color lineColor, @Nullable EdgeLabel edgeLabel) {
      myNode = node;
      myLineType = lineType;
      myLineColor = lineColor;
      // Stores only the label text, so two different label objects with the same text compare
      // equal, and two unlabelled edges match each other through their shared null text.
      myEdgeLabelText = edgeLabel != null ? edgeLabel.getText() : null;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // getClass rather than instanceof keeps equality symmetric in case subclasses are ever
      // added.
      if (o == null || getClass() != o.getClass()) return false;

      EdgeMergeIdentity that = (EdgeMergeIdentity)o;
      return myNode.equals(that.myNode) &&
             myLineType.equals(that.myLineType) &&
             myLineColor.equals(that.myLineColor) &&
             Objects.equals(myEdgeLabelText, that.myEdgeLabelText);
    }


    @Override
    public int hashCode() {
      // Hashes exactly the fields compared in equals, so equal identities produce equal hash codes
      // as hash-based grouping needs.
      return Objects.hash(myNode, myLineType, myLineColor, myEdgeLabelText);
    }
  }

  /**
   * Each getter returns this object's own mutable instance rather than a copy. Changing it alters
   * every later layout that uses these settings, including all users of DEFAULT.
   */
  @NotNull
  public CompactOrthogonalLayouter getCompactOrthogonalLayouter() {
    return myCompactOrthogonalLayouter;
  }

  @NotNull
  public ComponentLayouter getComponentLayouter() {
    return myComponentLayouter;
  }

  @NotNull
  public DirectedOrthogonalLayouter getDirectedOrthogonalLayouter() {
    return myDirectedOrthogonalLayouter;
  }

  @NotNull
  public HierarchicGroupLayouter getGroupLayouter() {
    return myGroupLayouter;
  }

  @NotNull
  public IncrementalHierarchicLayouter getHierarchicLayouter() {
    return myHierarchicLayouter;
  }

  @NotNull
  public ChannelEdgeRouter getChannelLayouter() {
    return myChannelLayouter;
  }

  @NotNull
  public SeriesParallelLayouter getSeriesParallelLayouter() {
    return mySeriesParallelLayouter;
  }

  @NotNull
  public CircularLayouter getCircularLayouter() {
    return myCircularLayouter;
  }

  @NotNull
  public CircularLayouter getEdgeBundledCircularLayouter() {
    return myEdgeBundledCircularLayouter;
  }

  @NotNull
  public RadialLayouter getRadialLayouter() {
    return myRadialLayouter;
  }

  @NotNull
  public RadialLayouter getEdgeBundledRadialLayouter() {
    return myEdgeBundledRadialLayouter;
  }

  @NotNull
  public SingleCycleLayouter getSingleCycleLayouter() {
    return mySingleCycleLayouter;
  }

  @NotNull
  public ARTreeLayouter getARTreeLayouter() {
    return myARTreeLayouter;
  }

  @NotNull
  public BalloonLayouter getBalloonLayouter() {
    return myBalloonLayouter;
  }

  @NotNull
  public BalloonLayouter getEdgeBundledBalloonLayouter() {
    return myEdgeBundledBalloonLayouter;
  }

  @NotNull
  public FamilyTreeLayouter getFamilyTreeLayouter() {
    return myFamilyTreeLayouter;
  }

  @NotNull
  public GenericTreeLayouter getGenericTreeLayouter() {
    return myGenericTreeLayouter;
  }

  @NotNull
  public HVTreeLayouter getHVTreeLayouter() {
    return myHVTreeLayouter;
  }

  @NotNull
  public RandomLayouter getRandomLayouter() {
    return myRandomLayouter;
  }

  /**
   * Returns the instance tuned by setupOrganicLayouter; the core of the edge-bundled organic
   * layouter is a different object.
   */
  @NotNull
  public SmartOrganicLayouter getOrganicLayouter() {
    return myOrganicLayouter;
  }

  /**
   * Its type is OrganicEdgeRouter, yet doesImplyOrganicEdgeRouting returns true for it, so
   * getEdgeRouterForLayouter pairs it with the organic edge router.
   */
  @NotNull
  public OrganicEdgeRouter getEdgeBundledOrganicLayouter() {
    return myEdgeBundledOrganicLayouter;
  }

  /**
   * Never returned by getEdgeRouterForLayouter; callers reach it only through this getter and can
   * pass it to the data-provider methods, which handle EdgeRouter first.
   */
  @NotNull
  public EdgeRouter getOrthogonalEdgeRouter() {
    return myOrthogonalEdgeRouter;
  }

  @NotNull
  public BusRouter getBusOrthogonalEdgeRouter() {
    return myBusOrthogonalEdgeRouter;
  }

  @NotNull
  public OrganicEdgeRouter getOrganicEdgeRouter() {
    return myOrganicEdgeRouter;
  }
}
