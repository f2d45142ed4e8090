/*
 * Snapshots a test diagram into a DiagramState and checks the captured values and the caching. It
 * also writes the state to XML, restores it into an empty builder, and checks that a state made
 * for another provider ID is not applied.
 */
package com.intellij.diagram.presentation;

import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.TestDiagramBuilder;
import com.intellij.diagram.TestProvider;
import com.intellij.diagram.settings.DiagramLayout;
import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.layout.EdgeLayout;
import org.jdom.Element;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DiagramStateBuilderTest {
  static {
    // Registers the provider before any test runs, so lookups of ID TEST find it.
    TestProvider.registered();
  }

  private static TestDiagramBuilder diagram() {
    // Nodes a and b are joined by one USES edge, created by the constructor's refresh.
    TestDiagramBuilder builder = new TestDiagramBuilder(TestProvider.registered(), "a", "b");
    builder.model.addNote(builder.model.node("a"), "see b");
    // The note is added only to the model, and this update mirrors its node and joining edge into
    // the graph.
    builder.update(false, false);
    builder.graph.setLocation(builder.getNode(builder.model.node("a")), 10, 20);
    builder.graph.setLocation(builder.getNode(builder.model.node("b")), 30, 40);
    builder.graph.setLocation(builder.getNode(builder.model.getNotes().get(builder.model.node("a"))), 5, 6);
    // The model has exactly one edge, from a to b.
    EdgeLayout edge = builder.graph.getEdgeLayout(builder.getEdge(builder.model.getEdges().iterator().next()));
    edge.setSourcePoint(new YPoint(1, 1));
    edge.addPoint(15, 50);
    // A source point, one bend and a target point: the three points the snapshot is expected to
    // record.
    edge.setTargetPoint(new YPoint(2, 2));
    builder.graph.setSelected(builder.getNode(builder.model.node("b")), true);
    builder.settings.setCurrentLayouter(builder.settings.getEdgeBundledCircularLayouter());
    builder.setZoom(2);
    return builder;
  }

  @Test
  void snapshotCapturesTheDiagramAndIsCachedUntilTheGraphChanges() {
    TestDiagramBuilder builder = diagram();
    DiagramState state = DiagramState.makeBuilderSnapshot(builder);
    // A second snapshot of an unchanged builder is expected to be the cached object.
    assertSame(state, DiagramState.makeBuilderSnapshot(builder));
    assertArrayEquals(new String[]{"a", "b"}, state.getFQNs());
    assertEquals("30.0", state.getNodeX("b"));
    assertEquals(Map.of("a", "see b"), state.getNotes());
    assertArrayEquals(new String[]{"b"}, state.getSelectedNodes());
    assertEquals(3, state.getEdgeInfo("a", "b", "USES").getPoints().size());
    assertNotNull(state.getNoteEdgeCoord("a"));
    assertEquals(DiagramLayout.CIRCULAR_EDGE_BUNDLED, state.getLayout());
    assertEquals("private", state.getCurrentVisibility());
    assertEquals(2, state.getZoom());

    // update calls graphUpdated, which should drop the cached snapshot: the next snapshot is a
    // different object with equal content.
    builder.update(false, false);
    DiagramState again = DiagramState.makeBuilderSnapshot(builder);
    assertNotSame(state, again);
    assertEquals(state, again);
  }

  @Test
  void savedStateIsRestoredIntoANewDiagram() {
    Element root = new Element("Diagram");
    DiagramState.makeBuilderSnapshot(diagram()).write(root);
    DiagramState saved = DiagramState.read(root);

    TestDiagramBuilder restored = new TestDiagramBuilder(TestProvider.registered());
    saved.restoreTo(restored);
    DiagramNode<String> a = restored.model.node("a");
    assertEquals(List.of("a", "b"), restored.model.getNodes().stream().map(DiagramNode::getIdentifyingElement).toList());
    assertEquals("see b", restored.model.getNotes().get(a).getTooltip());
    assertEquals(new YPoint(10, 20), restored.graph.getLocation(restored.getNode(a)));
    assertTrue(restored.graph.isSelected(restored.getNode(restored.model.node("b"))));
    assertEquals(2, restored.getZoom());
    assertSame(restored.settings.getEdgeBundledCircularLayouter(), restored.settings.getCurrentLayouter());
    EdgeLayout edge = restored.graph.getEdgeLayout(restored.getEdge(restored.model.getEdges().iterator().next()));
    // The bend at (15, 50) is expected at index 0 of the restored edge's points.
    assertEquals(new YPoint(15, 50), edge.getPoint(0));
    // Taking a snapshot of the restored diagram should reproduce the saved state.
    assertEquals(saved, DiagramState.makeBuilderSnapshot(restored));
  }

  @Test
  void stateOfAnotherProviderIsNotApplied() {
    TestDiagramBuilder restored = new TestDiagramBuilder(new TestProvider() {
      @Override
      public String getID() {
        return "OTHER";
      }
    }, "c");
    DiagramState.makeBuilderSnapshot(diagram()).restoreTo(restored);
    // The state was made for provider TEST, so the OTHER diagram keeps its own node c and gains no
    // node a.
    assertNull(restored.model.node("a"));
    assertNotNull(restored.model.node("c"));
  }
}
