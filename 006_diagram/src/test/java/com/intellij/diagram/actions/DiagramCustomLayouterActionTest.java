/*
 * Runs the registered custom-layout action against two test builders: one whose provider supplies
 * its own layouter, and one whose provider supplies none.
 */
package com.intellij.diagram.actions;

import com.intellij.diagram.TestDiagramBuilder;
import com.intellij.diagram.TestProvider;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.settings.DiagramLayout;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DiagramCustomLayouterActionTest {
  private static AnActionEvent event(TestDiagramBuilder builder) {
    // The data context answers only the graph builder key, which is how the action finds the
    // diagram.
    return new AnActionEvent(id -> AbstractLayoutAction.GRAPH_BUILDER.is(id) ? builder : null);
  }

  @Test
  void providersOwnLayouterIsAppliedAndReportedAsCustom() {
    Layouter custom = new Layouter() { };
    // The anonymous subclass keeps the rest of the provider's behaviour and adds only the
    // layouter.
    TestDiagramBuilder builder = new TestDiagramBuilder(new TestProvider() {
      @Override
      public DiagramExtras<String> getExtras() {
        return new DiagramExtras<>() {
          @Override
          public Layouter getCustomLayouter(GraphSettings settings, Project project) {
            return custom;
          }
        };
      }
    }, "a");
    AnAction action = ActionManager.getInstance().getAction("Diagram.Layout.CustomLayouter");
    assertEquals("Custom Layouter", action.getText());
    action.actionPerformed(event(builder));
    // The action is expected to install the provider's layouter as the current one, and
    // DiagramLayout is expected to report it as CUSTOM.
    assertSame(custom, builder.settings.getCurrentLayouter());
    assertEquals(DiagramLayout.CUSTOM, DiagramLayout.getCurrentLayout(builder));
  }

  @Test
  void withoutACustomLayouterNothingIsLaidOut() {
    TestDiagramBuilder builder = new TestDiagramBuilder(TestProvider.registered(), "a");
    ActionManager.getInstance().getAction("Diagram.Layout.CustomLayouter").actionPerformed(event(builder));
    // With no provider layouter, the current layouter stays the presentation model's default group
    // layouter, and CUSTOM resolves to that same layouter.
    assertSame(builder.settings.getGroupLayouter(), builder.settings.getCurrentLayouter());
    assertSame(builder.settings.getGroupLayouter(), DiagramLayout.CUSTOM.getLayouter(builder));
  }
}
