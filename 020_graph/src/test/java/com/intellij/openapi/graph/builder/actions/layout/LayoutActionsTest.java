/*
 * Checks that each registered graph layout action, looked up by id after the plugins load, lays
 * out a small graph with the layouter that GraphSettings.DEFAULT holds for it and makes that
 * layouter the builder's current one. The test gives every action a fresh TestGraphBuilder, so a
 * current layouter set by one action never carries over into the next check. Further tests cover
 * which actions add the directed-edge data provider, and show that an inapplicable layouter leaves
 * the current layouter alone and triggers no update.
 */
package com.intellij.openapi.graph.builder.actions.layout;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.graph.TestGraphBuilder;
import com.intellij.openapi.graph.base.DataProvider;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.orthogonal.DirectedOrthogonalLayouter;
import com.intellij.openapi.graph.layout.tree.HVTreeLayouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.Arrow;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static java.util.Map.entry;
import static org.junit.jupiter.api.Assertions.*;

class LayoutActionsTest {
  /** The registered layout action of the id. */
  private static AbstractLayoutAction action(String id) {
    // Plugins are loaded before the lookup so that the action ids are registered; every lookup
    // repeats this call.
    PluginManagerCore.loadPlugins();
    // The cast fails with ClassCastException if the id names an action of another kind.
    return (AbstractLayoutAction)ActionManager.getInstance().getAction(id);
  }

  @Test
  void eachActionLaysOutWithItsLayouterAndMakesItCurrent() {
    GraphSettings d = GraphSettings.DEFAULT;
    // Map.ofEntries rejects duplicate keys, so each id must resolve to a distinct action instance;
    // its iteration order is unspecified, so no check below may depend on order.
    Map<AbstractLayoutAction, Layouter> expected = Map.ofEntries(
      entry(action("Graph.Layout.Organic"), d.getOrganicLayouter()),
      entry(action("Graph.Layout.OrganicEdgeBundled"), d.getEdgeBundledOrganicLayouter()),
      entry(action("Graph.Layout.Random"), d.getRandomLayouter()),
      entry(action("Graph.Layout.Channel"), d.getChannelLayouter()),
      entry(action("Graph.Layout.CompactOrthogonal"), d.getCompactOrthogonalLayouter()),
      entry(action("Graph.Layout.ComponentOrthogonal"), d.getComponentLayouter()),
      entry(action("Graph.Layout.DirectedOrthogonal"), d.getDirectedOrthogonalLayouter()),
      entry(action("Graph.Layout.HierarchicGroup"), d.getGroupLayouter()),
      entry(action("Graph.Layout.Hierarchic"), d.getHierarchicLayouter()),
      entry(action("Graph.Layout.SeriesParallel"), d.getSeriesParallelLayouter()),
      entry(action("Graph.Layout.Circular"), d.getCircularLayouter()),
      entry(action("Graph.Layout.CircularEdgeBundled"), d.getEdgeBundledCircularLayouter()),
      entry(action("Graph.Layout.Radial"), d.getRadialLayouter()),
      entry(action("Graph.Layout.RadialEdgeBundled"), d.getEdgeBundledRadialLayouter()),
      entry(action("Graph.Layout.SingleCycle"), d.getSingleCycleLayouter()),
      entry(action("Graph.Layout.ARTree"), d.getARTreeLayouter()),
      entry(action("Graph.Layout.Balloon"), d.getBalloonLayouter()),
      entry(action("Graph.Layout.BalloonEdgeBundled"), d.getEdgeBundledBalloonLayouter()),
      entry(action("Graph.Layout.FamilyTree"), d.getFamilyTreeLayouter()),
      entry(action("Graph.Layout.GenericTree"), d.getGenericTreeLayouter()));
    expected.forEach((action, layouter) -> {
      // A fresh builder per action means the current layouter checked next can only have been set
      // by this action.
      TestGraphBuilder builder = new TestGraphBuilder("a->b");
      // No project is passed; the layout runs on the builder alone.
      action.layout(null, builder);
      // The check uses identity: the action must install the very layouter instance the shared
      // default settings hold, and a failure names the action's class.
      assertSame(layouter, builder.settings.getCurrentLayouter(), action.getClass().getSimpleName());
      assertFalse(action.getLayoutName().isEmpty());
    });
    // Once every action above has been looked up, the graph plugin is expected to have recorded no
    // load failures.
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.intellij.openapi.graph").getFailures());
    AbstractLayoutAction hierarchic = action("Graph.Layout.Hierarchic");
    // The hierarchic action shows a display name that differs from its id.
    assertEquals("Hierarchic Compact", hierarchic.getLayoutName());
  }

  @Test
  void hvTreeActionTakesTheLayouterOfTheSharedSettings() {
    AbstractLayoutAction action = action("Graph.Layout.HVTree");
    // The layouter is asked for with a null project and an empty builder, and it is expected to be
    // the shared default instance rather than a new one.
    Layouter layouter = action.getLayouter(null, new TestGraphBuilder());
    assertInstanceOf(HVTreeLayouter.class, layouter);
    assertSame(GraphSettings.DEFAULT.getHVTreeLayouter(), layouter);
    assertEquals("HV Tree", action.getLayoutName());
  }

  @Test
  void hierarchicAndDirectedActionsRegisterEdgeDirectionsBeforeLayout() {
    for (AbstractLayoutAction action : new AbstractLayoutAction[]{action("Graph.Layout.Hierarchic"), action("Graph.Layout.DirectedOrthogonal")}) {
      TestGraphBuilder builder = new TestGraphBuilder("a->b", "b->c");
      // Only a->b gets a standard target arrow, so the two edges differ in whether they count as
      // directed.
      builder.graph.getRealizer(builder.getEdge("a->b")).setTargetArrow(Arrow.STANDARD);
      action.layout(null, builder);
      // The hierarchic and directed orthogonal actions are expected to leave this provider on the
      // graph, with true only for the edge that has an arrow.
      DataProvider directed = builder.graph.getDataProvider(DirectedOrthogonalLayouter.DIRECTED_EDGE_DPKEY);
      assertTrue(directed.getBool(builder.getEdge("a->b")));
      assertFalse(directed.getBool(builder.getEdge("b->c")));
    }
    TestGraphBuilder builder = new TestGraphBuilder("a->b");
    action("Graph.Layout.Organic").layout(null, builder);
    // The organic action registers no directed-edge provider, so the lookup under that key gives
    // null.
    assertNull(builder.graph.getDataProvider(DirectedOrthogonalLayouter.DIRECTED_EDGE_DPKEY));
  }

  @Test
  void layouterThatCannotLayOutTheGraphLeavesTheCurrentOne() {
    TestGraphBuilder builder = new TestGraphBuilder("a->b");
    // An anonymous action whose layouter declares itself unable to lay out any graph.
    new CustomLayouterAction() {
      @Override
      protected Layouter getLayouter(Project project, GraphBuilder<?, ?> b) {
        return Layouter.DUMB_UNAPPLICABLE;
      }
    }.layout(null, builder);
    // The group layouter, which a fresh settings object starts with as its current one, is
    // expected to stay current, and no update may run.
    assertSame(builder.settings.getGroupLayouter(), builder.settings.getCurrentLayouter());
    assertEquals(0, builder.updates);
  }
}
