package com.intellij.openapi.graph.builder.actions.layout;

import com.intellij.openapi.graph.TestGraphBuilder;
import com.intellij.openapi.graph.base.DataProvider;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.actions.layout.nets.*;
import com.intellij.openapi.graph.builder.actions.layout.orthogonal.*;
import com.intellij.openapi.graph.builder.actions.layout.radial.*;
import com.intellij.openapi.graph.builder.actions.layout.tree.*;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.orthogonal.DirectedOrthogonalLayouter;
import com.intellij.openapi.graph.layout.tree.HVTreeLayouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.Arrow;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static java.util.Map.entry;
import static org.junit.jupiter.api.Assertions.*;

class LayoutActionsTest {
  @Test
  void eachActionLaysOutWithItsLayouterAndMakesItCurrent() {
    GraphSettings d = GraphSettings.DEFAULT;
    Map<AbstractLayoutAction, Layouter> expected = Map.ofEntries(
      entry(new OrganicLayouterAction(), d.getOrganicLayouter()),
      entry(new OrganicEdgeBundledLayouterAction(), d.getEdgeBundledOrganicLayouter()),
      entry(new RandomLayouterAction(), d.getRandomLayouter()),
      entry(new ChannelLayouterAction(), d.getChannelLayouter()),
      entry(new CompactOrthogonalLayouterAction(), d.getCompactOrthogonalLayouter()),
      entry(new ComponentOrthogonalLayouterAction(), d.getComponentLayouter()),
      entry(new DirectedOrthogonalLayouterAction(), d.getDirectedOrthogonalLayouter()),
      entry(new HierarchicGroupLayouterAction(), d.getGroupLayouter()),
      entry(new HierarchicLayouterAction(), d.getHierarchicLayouter()),
      entry(new SeriesParallelLayouterAction(), d.getSeriesParallelLayouter()),
      entry(new CircularLayouterAction(), d.getCircularLayouter()),
      entry(new CircularEdgeBundledLayouterAction(), d.getEdgeBundledCircularLayouter()),
      entry(new RadialLayouterAction(), d.getRadialLayouter()),
      entry(new RadialEdgeBundledLayouterAction(), d.getEdgeBundledRadialLayouter()),
      entry(new SingleCycleLayouterAction(), d.getSingleCycleLayouter()),
      entry(new ARTreeLayouterAction(), d.getARTreeLayouter()),
      entry(new BalloonLayouterAction(), d.getBalloonLayouter()),
      entry(new BalloonEdgeBundledLayouterAction(), d.getEdgeBundledBalloonLayouter()),
      entry(new FamilyTreeLayouterAction(), d.getFamilyTreeLayouter()),
      entry(new GenericTreeLayouterAction(), d.getGenericTreeLayouter()));
    expected.forEach((action, layouter) -> {
      TestGraphBuilder builder = new TestGraphBuilder("a->b");
      action.layout(null, builder);
      assertSame(layouter, builder.settings.getCurrentLayouter(), action.getClass().getSimpleName());
      assertFalse(action.getLayoutName().isEmpty());
    });
    AbstractLayoutAction hierarchic = new HierarchicLayouterAction();
    assertEquals("Hierarchic Compact", hierarchic.getLayoutName());
  }

  @Test
  void hvTreeActionTakesALayouterOutsideTheSharedSettings() {
    AbstractLayoutAction action = new HVTreeLayouterAction();
    Layouter layouter = action.getLayouter(null, new TestGraphBuilder());
    assertInstanceOf(HVTreeLayouter.class, layouter);
    assertNotSame(GraphSettings.DEFAULT.getHVTreeLayouter(), layouter);
    assertEquals("HV Tree", action.getLayoutName());
  }

  @Test
  void hierarchicAndDirectedActionsRegisterEdgeDirectionsBeforeLayout() {
    for (AbstractLayoutAction action : new AbstractLayoutAction[]{new HierarchicLayouterAction(), new DirectedOrthogonalLayouterAction()}) {
      TestGraphBuilder builder = new TestGraphBuilder("a->b", "b->c");
      builder.graph.getRealizer(builder.getEdge("a->b")).setTargetArrow(Arrow.STANDARD);
      action.layout(null, builder);
      DataProvider directed = builder.graph.getDataProvider(DirectedOrthogonalLayouter.DIRECTED_EDGE_DPKEY);
      assertTrue(directed.getBool(builder.getEdge("a->b")));
      assertFalse(directed.getBool(builder.getEdge("b->c")));
    }
    TestGraphBuilder builder = new TestGraphBuilder("a->b");
    new OrganicLayouterAction().layout(null, builder);
    assertNull(builder.graph.getDataProvider(DirectedOrthogonalLayouter.DIRECTED_EDGE_DPKEY));
  }

  @Test
  void layouterThatCannotLayOutTheGraphLeavesTheCurrentOne() {
    TestGraphBuilder builder = new TestGraphBuilder("a->b");
    new CustomLayouterAction() {
      @Override
      protected Layouter getLayouter(Project project, GraphBuilder<?, ?> b) {
        return Layouter.DUMB_UNAPPLICABLE;
      }
    }.layout(null, builder);
    assertSame(builder.settings.getGroupLayouter(), builder.settings.getCurrentLayouter());
    assertEquals(0, builder.updates);
  }
}
