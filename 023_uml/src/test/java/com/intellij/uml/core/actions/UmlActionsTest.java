/*
 * Tests the diagram's menu actions against the TEST provider: category switches, scope and
 * visibility choices, adding a note, drawing an edge through a popup, and the structure view
 * popup. Each test opens its own diagram and builds an action event whose data comes from the
 * diagram's editor. It finds the action by its text in the paper or node action group, or by ID,
 * and checks the effect on the builder and what update then shows.
 */
package com.intellij.uml.core.actions;

import com.intellij.diagram.*;
import com.intellij.diagram.components.DiagramNodeBodyComponent;
import com.intellij.mock.MockProject;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.graph.GraphUtil;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.uml.core.actions.visibility.SelectedVisibilityIcon;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

import static com.intellij.uml.Diagrams.*;
import static org.junit.jupiter.api.Assertions.*;

class UmlActionsTest {
  private final MockProject myProject = new MockProject();

  @Test
  void categorySwitchOfTheMenuHidesTheItemsOfTheCategory() {
    DiagramBuilder builder = show(myProject, "TEST/cat");
    AnActionEvent e = event(builder);
    // Before the switch the node's body lists one field and one method. Turning Fields off removes
    // only the field, and the toggle then shows as unselected.
    assertEquals(List.of("cat.field", "cat.method()"), Arrays.asList(DiagramNodeBodyComponent.getNodeItems("cat", builder)));

    AnAction fields = action(builder.getPresentationModel().getPaperActionGroup(), "Fields");
    fields.actionPerformed(e);
    assertEquals(List.of("cat.method()"), Arrays.asList(DiagramNodeBodyComponent.getNodeItems("cat", builder)));
    fields.update(e);
    assertFalse(Toggleable.isSelected(e.getPresentation()));
  }

  @Test
  void scopesOfTheMenuAreOfferedByNameAndTheChosenOneBecomesCurrent() {
    DiagramBuilder builder = show(myProject, "TEST/scoped");
    AnActionEvent e = event(builder);
    ActionGroup scopes = (ActionGroup)action(builder.getPresentationModel().getPaperActionGroup(), "Change Scope");
    AnAction[] children = scopes.getChildren(null);
    // The scopes appear in the provider's order. Choosing the second makes TESTS current, and its
    // item is then marked with the selected icon.
    assertEquals(List.of("Production", "Tests"), Arrays.stream(children).map(it -> it.getTemplatePresentation().getText()).toList());

    children[1].actionPerformed(e);
    assertSame(TestProvider.TESTS, builder.getDataModel().getScopeManager().getCurrentScope());
    children[1].update(e);
    assertInstanceOf(SelectedVisibilityIcon.class, e.getPresentation().getIcon());
  }

  @Test
  void visibilityLevelOfTheMenuBecomesCurrent() {
    DiagramBuilder builder = show(myProject, "TEST/visible");
    AnActionEvent e = event(builder);
    DiagramVisibilityManager manager = builder.getDataModel().getVisibilityManager();
    AnAction publicLevel = action(builder.getPresentationModel().getPaperActionGroup(), "public");
    // Before it is chosen, public is not marked as the current level.
    publicLevel.update(e);
    assertFalse(e.getPresentation().getIcon() instanceof SelectedVisibilityIcon);

    publicLevel.actionPerformed(e);
    assertEquals("public", manager.getCurrentVisibilityLevel().getName());
    publicLevel.update(e);
    assertInstanceOf(SelectedVisibilityIcon.class, e.getPresentation().getIcon());
  }

  @Test
  void addNoteNeedsOneSelectedNodeWithoutNoteAndPlacesTheNoteAboveIt() {
    DiagramBuilder builder = show(myProject, "TEST/noted");
    AnActionEvent e = event(builder);
    UmlAddNoteAction action = (UmlAddNoteAction)ActionManager.getInstance().getAction("Uml.NewNote");
    // With no node selected, the action is disabled.
    action.update(e);
    assertFalse(e.getPresentation().isEnabled());

    DiagramNode<?> node = node(builder, "noted");
    builder.setSelected(node, true);
    action.update(e);
    assertTrue(e.getPresentation().isEnabled());

    NodeRealizer cause = builder.getGraph().getRealizer(builder.getNode(node));
    // The note is placed against this known position. It gets the same center x, and its top is at
    // 100 minus its height minus 20; for a height of 30 that is y = 50, leaving a gap of 20 above
    // the node.
    cause.setLocation(100, 100);
    action.execute(builder, "remember", e);
    DiagramNoteNode<?> note = (DiagramNoteNode<?>)builder.getDataModel().getNotes().get(node);
    NodeRealizer realizer = builder.getGraph().getRealizer(builder.getNode(note));
    assertEquals(cause.getCenterX(), realizer.getCenterX());
    assertEquals(100 - realizer.getHeight() - 20, realizer.getY());

    // A node that already has a note disables the action again.
    action.update(e);
    assertFalse(e.getPresentation().isEnabled());
  }

  /** The popup the last action showed. */
  private static ListPopup shownPopup() {
    // The last popup the factory lists is taken as the one just shown.
    List<JBPopup> popups = JBPopupFactory.getInstance().getShownPopups();
    return (ListPopup)popups.get(popups.size() - 1);
  }

  @Test
  void anEdgeIsDrawnFromTheSelectedNodeToTheNodeChosenInItsPopup() {
    DiagramBuilder builder = show(myProject, "TEST/e");
    for (String name : List.of("f", "g")) builder.getDataModel().addElement(name);
    builder.update(true, false);
    AnActionEvent e = event(builder);
    DiagramNode<?> source = node(builder, "e");
    AnAction edge = action(builder.getPresentationModel().getNodeActionGroup(source), "Create Edge");
    // Creating an edge needs a selected source node.
    edge.update(e);
    assertFalse(e.getPresentation().isEnabled());

    builder.setSelected(source, true);
    edge.update(e);
    assertTrue(e.getPresentation().isEnabled());
    edge.actionPerformed(e);
    ListPopup popup = shownPopup();
    // The popup offers the other nodes, f and g, but not the source itself.
    assertEquals(List.of("f", "g"), targets(popup));
    ((JList<Object>)popup.getList()).setSelectedValue(node(builder, "g"), false);
    // Confirming with g selected draws an edge from e to g with the provider's DRAWN relationship.
    popup.closeOk(null);
    assertTrue(builder.getEdgeObjects().stream().anyMatch(it -> it.getSource() == source && it.getTarget() == node(builder, "g")
                                                                && it.getRelationship() == TestProvider.DRAWN));
  }

  @SuppressWarnings("unchecked")
  private static List<Object> targets(ListPopup popup) {
    ListModel<Object> model = (ListModel<Object>)popup.getList().getModel();
    List<Object> targets = new ArrayList<>();
    // Each list entry is a diagram node, mapped to its identifying element so popups can be
    // compared by name.
    for (int i = 0; i < model.getSize(); i++) targets.add(((DiagramNode<?>)model.getElementAt(i)).getIdentifyingElement());
    return targets;
  }

  @Test
  void theStructureViewSelectsTheChosenNodeAndDeletesNodesFromTheDiagram() {
    DiagramBuilder builder = show(myProject, "TEST/s1");
    builder.getDataModel().addElement("s2");
    builder.update(true, false);
    builder.setPopupMode(true);
    AnActionEvent e = event(builder);
    AnAction structure = ActionManager.getInstance().getAction("Uml.ViewStructure");

    structure.actionPerformed(e);
    ListPopup popup = shownPopup();
    assertEquals(List.of("s1", "s2"), targets(popup));
    // Choosing the second entry and confirming selects s2 in the graph.
    popup.getList().setSelectedIndex(1);
    popup.closeOk(null);
    assertEquals(List.of(node(builder, "s2")), GraphUtil.getSelectedNodes(builder));

    structure.actionPerformed(e);
    JList<?> list = shownPopup().getList();
    list.setSelectedIndex(0);
    // Pressing Delete in the list removes the selected s1 from the diagram and its data model. The
    // popup then shown lists only s2.
    list.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)).actionPerformed(new ActionEvent(list, 0, "delete"));
    assertEquals(List.of("s2"), shown(builder));
    assertEquals(1, builder.getDataModel().getNodes().size());
    assertEquals(List.of("s2"), targets(shownPopup()));
  }
}
