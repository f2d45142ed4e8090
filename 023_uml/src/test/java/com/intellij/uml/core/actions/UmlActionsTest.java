package com.intellij.uml.core.actions;

import com.intellij.diagram.*;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.uml.core.actions.scopes.UmlChangeScopeAction;
import com.intellij.uml.core.actions.scopes.UmlScopesActionGroup;
import com.intellij.uml.core.actions.visibility.ChangeVisibilityLevelAction;
import com.intellij.uml.core.actions.visibility.SelectedVisibilityIcon;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UmlActionsTest {
  private final NamedScope myTests = new NamedScope("Tests");
  private final NamedScope myProduction = new NamedScope("Production");
  private final TestDiagramBuilder myBuilder = new TestDiagramBuilder(new TestProvider() {
    @Override
    public DiagramScopeManager<String> createScopeManager(Project project) {
      return new DiagramScopeManager<>() {
        @Override
        public NamedScope[] getScopes() {
          return new NamedScope[]{myTests, myProduction};
        }
      };
    }
  }, "a", "b");
  private final AnActionEvent myEvent = new AnActionEvent(id -> "GraphBuilder".equals(id) ? myBuilder : null);

  @Test
  void showDependenciesFlipsTheModelFlag() {
    UmlShowDependencies action = new UmlShowDependencies();
    action.actionPerformed(myEvent);
    assertTrue(action.isSelected(myEvent, myBuilder));
    action.actionPerformed(myEvent);
    assertFalse(myBuilder.getDataModel().isShowDependencies());
  }

  @Test
  void addNoteNeedsOneSelectedNodeWithoutNoteAndPlacesTheNoteAboveIt() {
    UmlAddNoteAction action = new UmlAddNoteAction();
    action.update(myEvent);
    assertFalse(myEvent.getPresentation().isEnabled());

    DiagramNode<String> a = myBuilder.model.node("a");
    myBuilder.setSelected(a, true);
    action.update(myEvent);
    assertTrue(myEvent.getPresentation().isEnabled());

    NodeRealizer cause = myBuilder.getGraph().getRealizer(myBuilder.getNode(a));
    cause.setLocation(100, 100);
    action.execute(myBuilder, "remember", myEvent);
    DiagramNoteNode<?> note = (DiagramNoteNode<?>)myBuilder.getDataModel().getNotes().get(a);
    NodeRealizer realizer = myBuilder.getGraph().getRealizer(myBuilder.getNode(note));
    assertEquals(cause.getCenterX(), realizer.getCenterX());
    assertEquals(100 - realizer.getHeight() - 20, realizer.getY());

    action.update(myEvent);
    assertFalse(myEvent.getPresentation().isEnabled());
  }

  @Test
  void categorySwitcherTogglesTheCategory() {
    UmlCategorySwitcher switcher = new UmlCategorySwitcher(TestProvider.INNER, myBuilder);
    DiagramNodeContentManager contentManager = myBuilder.getDataModel().getNodeContentManager();
    assertFalse(contentManager.isCategoryEnabled(TestProvider.INNER));
    switcher.perform(myEvent);
    assertTrue(contentManager.isCategoryEnabled(TestProvider.INNER));
    assertTrue(switcher.isSelected(myEvent, myBuilder));
  }

  @Test
  void visibilityActionSwitchesTheLevelAndMarksTheCurrentOne() {
    DiagramVisibilityManager manager = myBuilder.getDataModel().getVisibilityManager();
    VisibilityLevel publicLevel = manager.getVisibilityLevels()[0];
    ChangeVisibilityLevelAction action = new ChangeVisibilityLevelAction(publicLevel, myBuilder);
    action.update(myEvent);
    assertFalse(myEvent.getPresentation().getIcon() instanceof SelectedVisibilityIcon);
    action.perform(myEvent);
    assertSame(publicLevel, manager.getCurrentVisibilityLevel());
    action.update(myEvent);
    assertInstanceOf(SelectedVisibilityIcon.class, myEvent.getPresentation().getIcon());
  }

  @Test
  void scopesAreOfferedByNameAndChosenOneBecomesCurrent() {
    myBuilder.getDataModel().setupScopeManager(null, true);
    AnAction[] children = new UmlScopesActionGroup(myBuilder, myBuilder.getDataModel().getScopeManager()).getChildren(null);
    assertEquals("Production", children[0].getTemplatePresentation().getText());
    ((UmlChangeScopeAction)children[1]).perform(myEvent);
    assertSame(myTests, myBuilder.getDataModel().getScopeManager().getCurrentScope());
  }
}
