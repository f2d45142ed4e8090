/*
 * Checks GraphSettings in three areas: which edge router each layout style gets, how edges that
 * target the same node are grouped onto a shared bus when merging is switched on, and which data
 * providers are added or removed for a given router. Each test works on its own settings or its
 * own small TestGraphBuilder graph.
 */
package com.intellij.openapi.graph.settings;

import com.intellij.openapi.graph.TestGraphBuilder;
import com.intellij.openapi.graph.base.DataProvider;
import com.intellij.openapi.graph.layout.PortConstraintKeys;
import com.intellij.openapi.graph.layout.router.BusRouter;
import com.intellij.openapi.graph.layout.router.OrganicEdgeRouter;
import com.intellij.openapi.graph.view.Arrow;
import com.intellij.openapi.graph.view.EdgeLabel;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GraphSettingsTest {
  /**
   * JUnit makes a new instance for each test, so each test gets its own settings from create() and
   * never changes the shared DEFAULT.
   */
  private final GraphSettings settings = GraphSettings.create();

  @Test
  void edgeRouterFollowsTheLayoutStyle() {
    // Hierarchic and HV tree layouts are expected to get the bus orthogonal router, while organic
    // and circular layouts get the organic router.
    assertSame(settings.getBusOrthogonalEdgeRouter(), settings.getEdgeRouterForLayouter(settings.getHierarchicLayouter()));
    assertSame(settings.getBusOrthogonalEdgeRouter(), settings.getEdgeRouterForLayouter(settings.getHVTreeLayouter()));
    assertSame(settings.getOrganicEdgeRouter(), settings.getEdgeRouterForLayouter(settings.getOrganicLayouter()));
    assertSame(settings.getOrganicEdgeRouter(), settings.getEdgeRouterForLayouter(settings.getCircularLayouter()));
    // a bundled circular or radial layout keeps the user's router, as does a balloon layout
    assertNull(settings.getEdgeRouterForLayouter(settings.getEdgeBundledCircularLayouter()));
    assertNull(settings.getEdgeRouterForLayouter(settings.getEdgeBundledRadialLayouter()));
    assertNull(settings.getEdgeRouterForLayouter(settings.getBalloonLayouter()));
    // A freshly created settings object starts with the group layouter as its current one.
    assertSame(settings.getGroupLayouter(), settings.getCurrentLayouter());
  }

  @Test
  void mergedEdgesShareABusOnlyWhenTargetAndLookMatch() {
    // a->c, b->c and d->c share the target c, while a->b targets b.
    TestGraphBuilder builder = new TestGraphBuilder("a->c", "b->c", "d->c", "a->b");
    for (String e : builder.getEdgeObjects()) builder.graph.getRealizer(builder.getEdge(e)).setTargetArrow(Arrow.STANDARD);
    // The label on d->c makes it look different from the other edges into c.
    builder.graph.getRealizer(builder.getEdge("d->c")).setLabel(new EdgeLabel("uses"));
    // Merging reads this system property; the finally block clears it so that no other test sees
    // it switched on.
    System.setProperty("graphs.merge.edges", "true");
    try {
      GraphSettings.setupDataProvidersForEdgesMerging(builder.graph);
    }
    finally {
      System.clearProperty("graphs.merge.edges");
    }
    DataProvider groups = builder.graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
    // One provider serves both as the target group ids and as the bus router's edge descriptors.
    assertSame(groups, builder.graph.getDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY));
    // a->c and b->c share a group; d->c is kept apart by its label, and a->b by its target.
    assertEquals(groups.get(builder.getEdge("a->c")), groups.get(builder.getEdge("b->c")));
    assertNotEquals(groups.get(builder.getEdge("a->c")), groups.get(builder.getEdge("d->c")));
    assertNotEquals(groups.get(builder.getEdge("a->c")), groups.get(builder.getEdge("a->b")));
    // The group is read from the edge's current look, not from a snapshot: once b->c loses its
    // arrow, it has no group.
    builder.graph.getRealizer(builder.getEdge("b->c")).setTargetArrow(Arrow.NONE);
    assertNull(groups.get(builder.getEdge("b->c")));
  }

  @Test
  void edgesAreNotMergedWhenTheRegistryFlagIsOff() {
    TestGraphBuilder builder = new TestGraphBuilder("a->c");
    GraphSettings.setupDataProvidersForEdgesMerging(builder.graph);
    // With the property unset, no grouping provider is added.
    assertNull(builder.graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY));
  }

  @Test
  void busRouterRoutesEdgesAtSelectedNodesUntilRemoved() {
    // a->b and c->a touch the node a, which gets selected below; b->c does not touch it.
    TestGraphBuilder builder = new TestGraphBuilder("a->b", "c->a", "b->c");
    builder.graph.setSelected(builder.node("a"), true);
    BusRouter router = settings.getBusOrthogonalEdgeRouter();
    GraphSettings.setupDataProvidersForEdgeRouter(router, builder);
    // Every edge at a selected node is marked, whichever way it points.
    DataProvider selected = builder.graph.getDataProvider(router.getSelectedEdgesDpKey());
    assertTrue(selected.getBool(builder.getEdge("a->b")));
    assertTrue(selected.getBool(builder.getEdge("c->a")));
    assertFalse(selected.getBool(builder.getEdge("b->c")));
    // Removing the providers clears the key again.
    GraphSettings.removeDataProvidersForEdgeRouter(router, builder);
    assertNull(builder.graph.getDataProvider(router.getSelectedEdgesDpKey()));
  }

  @Test
  void organicRouterWithoutSelectionGetsNoProvider() {
    TestGraphBuilder builder = new TestGraphBuilder("a->b");
    // The organic router gets no route provider while nothing is selected.
    GraphSettings.setupDataProvidersForEdgeRouter(settings.getOrganicEdgeRouter(), builder);
    assertNull(builder.graph.getDataProvider(OrganicEdgeRouter.ROUTE_EDGE_DPKEY));
    // Once the edge is selected, setting up again marks it for routing.
    builder.graph.setSelected(builder.getEdge("a->b"), true);
    GraphSettings.setupDataProvidersForEdgeRouter(settings.getOrganicEdgeRouter(), builder);
    assertTrue(builder.graph.getDataProvider(OrganicEdgeRouter.ROUTE_EDGE_DPKEY).getBool(builder.getEdge("a->b")));
  }
}
