// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.hierarchic;

import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.LayoutStage;
import com.intellij.openapi.graph.layout.hierarchic.incremental.EdgeLayoutDescriptor;
import com.intellij.openapi.graph.layout.hierarchic.incremental.NodeLayoutDescriptor;
import com.intellij.openapi.graph.layout.hierarchic.incremental.NodePlacer;
import com.intellij.openapi.graph.layout.hierarchic.incremental.SimplexNodePlacer;

/**
 * This stub keeps every setting, including those on the returned descriptors and node placer,
 * without using any of them, whereas the real layouter reads them during layout.
 */
public class IncrementalHierarchicLayouter implements Layouter {
  private final NodeLayoutDescriptor myNodeLayoutDescriptor = new NodeLayoutDescriptor();
  private final EdgeLayoutDescriptor myEdgeLayoutDescriptor = new EdgeLayoutDescriptor();
  private final NodePlacer myNodePlacer = new SimplexNodePlacer();
  private LayoutStage myOrientationLayouter;
  private boolean myOrthogonallyRouted;
  private double myMinimumLayerDistance;

  public void setOrientationLayouter(LayoutStage orientationLayouter) {
    myOrientationLayouter = orientationLayouter;
  }

  public void setOrthogonallyRouted(boolean orthogonallyRouted) {
    myOrthogonallyRouted = orthogonallyRouted;
  }

  public void setMinimumLayerDistance(double distance) {
    myMinimumLayerDistance = distance;
  }

  public NodeLayoutDescriptor getNodeLayoutDescriptor() {
    return myNodeLayoutDescriptor;
  }

  public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
    return myEdgeLayoutDescriptor;
  }

  /** The default placer is a {@link SimplexNodePlacer}. */
  public NodePlacer getNodePlacer() {
    return myNodePlacer;
  }
}
