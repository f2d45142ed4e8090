// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph;

import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.layout.ComponentLayouter;
import com.intellij.openapi.graph.layout.CompositeLayoutStage;
import com.intellij.openapi.graph.layout.EdgeBundleDescriptor;
import com.intellij.openapi.graph.layout.LayoutStage;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.OrientationLayouter;
import com.intellij.openapi.graph.layout.circular.CircularLayouter;
import com.intellij.openapi.graph.layout.circular.SingleCycleLayouter;
import com.intellij.openapi.graph.layout.genealogy.FamilyTreeLayouter;
import com.intellij.openapi.graph.layout.hierarchic.HierarchicGroupLayouter;
import com.intellij.openapi.graph.layout.hierarchic.IncrementalHierarchicLayouter;
import com.intellij.openapi.graph.layout.organic.SmartOrganicLayouter;
import com.intellij.openapi.graph.layout.orthogonal.CompactOrthogonalLayouter;
import com.intellij.openapi.graph.layout.orthogonal.DirectedOrthogonalLayouter;
import com.intellij.openapi.graph.layout.orthogonal.OrthogonalLayouter;
import com.intellij.openapi.graph.layout.radial.RadialLayouter;
import com.intellij.openapi.graph.layout.random.RandomLayouter;
import com.intellij.openapi.graph.layout.router.BusDescriptor;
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

/**
 * Factory of the graph engine's objects. The stand-in engine keeps layouter settings and graph
 * structure but computes no layouts.
 */
public class GraphManager {
  private static final GraphManager INSTANCE = new GraphManager();

  public static GraphManager getGraphManager() {
    return INSTANCE;
  }

  public CompactOrthogonalLayouter createCompactOrthogonalLayouter() { return new CompactOrthogonalLayouter(); }
  public ComponentLayouter createComponentLayouter() { return new ComponentLayouter(); }
  public DirectedOrthogonalLayouter createDirectedOrthogonalLayouter() { return new DirectedOrthogonalLayouter(); }
  public HierarchicGroupLayouter createHierarchicGroupLayouter() { return new HierarchicGroupLayouter(); }
  public IncrementalHierarchicLayouter createIncrementalHierarchicLayouter() { return new IncrementalHierarchicLayouter(); }
  public ChannelEdgeRouter createChannelEdgeRouter() { return new ChannelEdgeRouter(); }
  public SeriesParallelLayouter createSeriesParallelLayouter() { return new SeriesParallelLayouter(); }
  public CircularLayouter createCircularLayouter() { return new CircularLayouter(); }
  public RadialLayouter createRadialLayouter() { return new RadialLayouter(); }
  public SingleCycleLayouter createSingleCycleLayouter() { return new SingleCycleLayouter(); }
  public ARTreeLayouter createARTreeLayouter() { return new ARTreeLayouter(); }
  public BalloonLayouter createBalloonLayouter() { return new BalloonLayouter(); }
  public FamilyTreeLayouter createFamilyTreeLayouter() { return new FamilyTreeLayouter(); }
  public GenericTreeLayouter createGenericTreeLayouter() { return new GenericTreeLayouter(); }
  public HVTreeLayouter createHVTreeLayouter() { return new HVTreeLayouter(); }
  public RandomLayouter createRandomLayouter() { return new RandomLayouter(); }
  public SmartOrganicLayouter createSmartOrganicLayouter() { return new SmartOrganicLayouter(); }
  public OrganicEdgeRouter createOrganicEdgeRouter() { return new OrganicEdgeRouter(); }
  public EdgeRouter createEdgeRouter() { return new EdgeRouter(); }
  public BusRouter createBusRouter() { return new BusRouter(); }
  public OrthogonalLayouter createOrthogonalLayouter() { return new OrthogonalLayouter(); }
  public OrientationLayouter createOrientationLayouter(int orientation) { return new OrientationLayouter(orientation); }
  public EdgeBundleDescriptor createEdgeBundleDescriptor() { return new EdgeBundleDescriptor(); }
  public TreeReductionStage createTreeReductionStage() { return new TreeReductionStage(); }
  public CompositeLayoutStage createCompositeLayoutStage() { return new CompositeLayoutStage(); }
  /**
   * A plain LayoutStage with no core layouter set, so it does nothing, unlike the real factory's
   * bend-converting stage.
   */
  public LayoutStage createBendConverter() { return new LayoutStage(); }
  /**
   * The minimal distance is ignored, and the plain LayoutStage returned removes no overlaps,
   * unlike the real factory's overlap-removing stage.
   */
  public LayoutStage createRemoveOverlapsLayoutStage(double minimalDistance) { return new LayoutStage(); }
  public BusDescriptor createBusDescriptor(Object id) { return new BusDescriptor(id); }
  public YPoint createYPoint(double x, double y) { return new YPoint(x, y); }

  /** Wraps the layouter so that it runs only on graphs it accepts. */
  public Layouter createBufferedLayouter(Layouter layouter) {
    // Unlike the real buffered layouter, which lays out a copy of the graph and writes the result
    // back, this stage runs the core layouter on the graph itself.
    LayoutStage stage = new LayoutStage();
    stage.setCoreLayouter(layouter);
    return stage;
  }
}
