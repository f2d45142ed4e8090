/*
 * Tests the TEST provider's graph builder through its view. Filtering the dependencies of a
 * selected node hides nodes only in the graph, and a completed PSI document transaction repaints
 * the diagram's canvas.
 */
package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.mock.MockProject;
import com.intellij.openapi.graph.GraphUtil;
import com.intellij.psi.impl.PsiDocumentTransactionListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import org.junit.jupiter.api.Test;

import static com.intellij.uml.Diagrams.*;
import static org.junit.jupiter.api.Assertions.*;

class UmlGraphBuilderTest {
  private final MockProject myProject = new MockProject();

  /**
   * Clears the graph's selection first, so that only the named node is selected.
   */
  private static void select(DiagramBuilder builder, String name) {
    builder.getGraph().unselectNodes();
    builder.setSelected(node(builder, name), true);
  }

  @Test
  void filteringHidesNodesInTheViewSoThatTheNextFilterStartsFromAllOfThem() {
    // p uses q, q uses r, r uses s
    DiagramBuilder builder = show(myProject, "TEST/p");
    for (String name : List.of("q", "r", "s")) builder.getDataModel().addElement(name);
    builder.update(true, false);

    select(builder, "p");
    // Each filter starts from all nodes of the data model, not from those the last filter left.
    // Filtering p shows p and q, and filtering q then brings back p, which uses q, and adds r.
    GraphUtil.filterSelectedNodesDependencies(builder, true);
    assertEquals(List.of("p", "q"), shown(builder));
    select(builder, "q");
    GraphUtil.filterSelectedNodesDependencies(builder, true);
    assertEquals(List.of("p", "q", "r"), shown(builder));
    // All four nodes stay in the data model, so hiding touched only the view.
    assertEquals(4, builder.getDataModel().getNodes().size());
  }

  @Test
  void aCommittedDocumentRedrawsTheSelectedDiagram() {
    DiagramBuilder builder = show(myProject, "TEST/redrawn");
    List<JComponent> repainted = new ArrayList<>();
    // Dirty regions go to a recording manager while the event is published, and the previous
    // manager is restored in finally so later painting is unaffected.
    RepaintManager before = RepaintManager.currentManager(builder.getView().getCanvasComponent());
    RepaintManager.setCurrentManager(new RepaintManager() {
      @Override
      public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
        repainted.add(c);
      }
    });
    try {
      myProject.getMessageBus().syncPublisher(PsiDocumentTransactionListener.TOPIC).transactionCompleted(null, null);
    }
    finally {
      RepaintManager.setCurrentManager(before);
    }
    // Exactly one region was marked, and it is on the canvas.
    assertEquals(List.of(builder.getView().getCanvasComponent()), repainted);
  }
}
