/*
 * Checks GraphUtil on a TestGraphBuilder: the graph size taken from node positions, node width and
 * edge bend points, the default size of an empty graph, which nodes count as selected, and how
 * filtering around the selection prunes the builder's node and edge objects.
 */
package com.intellij.openapi.graph;

import org.junit.jupiter.api.Test;

import java.awt.Dimension;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GraphUtilTest {
  @Test
  void graphSizeSpansFromOriginToFarthestNodeOrBend() {
    TestGraphBuilder builder = new TestGraphBuilder("a->b");
    builder.graph.getNodeLayout(builder.node("a")).setLocation(50, 10);
    builder.graph.getNodeLayout(builder.node("b")).setLocation(120, 20);
    builder.graph.getEdgeLayout(builder.getEdge("a->b")).addPoint(90, 300);
    // b ends at 120 + 30 wide; the bend point reaches y = 300
    assertEquals(new Dimension(150, 300), GraphUtil.calcGraphSize(builder));
  }

  @Test
  void emptyGraphGetsDefaultSize() {
    assertEquals(new Dimension(400, 400), GraphUtil.calcGraphSize(new TestGraphBuilder()));
  }

  @Test
  void filterKeepsSelectedNodesTheirEdgesAndNeighbours() {
    TestGraphBuilder builder = new TestGraphBuilder("a->b", "c->a", "b->d", "d->e");
    builder.graph.setSelected(builder.node("a"), true);
    assertEquals(List.of("a"), GraphUtil.getSelectedNodes(builder));

    // With a selected, the edges a->b and c->a and their other ends b and c stay; d, e, b->d and
    // d->e go.
    GraphUtil.filterSelectedNodesDependencies(builder, true);

    assertEquals(Set.of("a->b", "c->a"), Set.copyOf(builder.getEdgeObjects()));
    assertEquals(Set.of("a", "b", "c"), Set.copyOf(builder.getNodeObjects()));
  }

  @Test
  void filterWithoutSelectionChangesNothing() {
    TestGraphBuilder builder = new TestGraphBuilder("a->b", "b->c");
    GraphUtil.filterSelectedNodesDependencies(builder, true);
    assertEquals(3, builder.getNodeObjects().size());
    // Nothing is selected, so no node is removed and neither updateGraph nor updateView is called.
    assertEquals(0, builder.updates);
  }
}
