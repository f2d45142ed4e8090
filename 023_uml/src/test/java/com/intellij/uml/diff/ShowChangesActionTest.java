/*
 * Drives the registered action that shows a VCS change list as a diff diagram, inside a mock
 * project whose "/p" directory is mapped to a stub VCS. showChangeList registers the list and runs
 * the action with an event that supplies the project and the list. It then returns the builder of
 * the "DIFF" diagram file, and the tests check that builder's nodes, edges, node items and the
 * diff it opens. ClsProvider from DiffUmlDataModelTest expands ".cls" files into classes, and
 * plain text files appear as nodes named after their files.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.components.DiagramNodeBodyComponent;
import com.intellij.diff.DiffManagerEx;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeList;
import com.intellij.openapi.vcs.changes.ChangeListManager;
import com.intellij.openapi.vcs.changes.LocalChangeList;
import com.intellij.uml.Diagrams;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.intellij.uml.diff.DiffUmlDataModelTest.revision;
import static org.junit.jupiter.api.Assertions.*;

class ShowChangesActionTest {
  static {
    // Loading the plugins registers the action, the diff provider and ClsProvider before any test
    // looks them up.
    PluginManagerCore.loadPlugins();
  }

  /** Shows the diagram of a change list of the changes as the registered action does; returns the diagram's builder. */
  static DiagramBuilder showChangeList(List<Change> changes) {
    MockProject project = new MockProject();
    // The "/p" directory, taken from a revision's virtual file, is mapped to a stub VCS that has
    // only a name.
    ProjectLevelVcsManager.getInstance(project).setDirectoryMapping(revision("/p", "").getFile().getVirtualFile(), new AbstractVcs() {
      @Override public String getName() { return "test"; }
    });
    LocalChangeList list = new LocalChangeList("1", "Default", changes);
    ChangeListManager.getInstance(project).addChangeList(list);

    // The data context answers only "project" and "vcs.ChangeList"; any other key gives null.
    AnActionEvent e = new AnActionEvent(id -> "project".equals(id) ? project : "vcs.ChangeList".equals(id) ? new ChangeList[]{list} : null);
    ActionManager.getInstance().getAction("ShowUmlDiagramForChanges").actionPerformed(e);
    // The diagram file name is always "DIFF/" plus SHOW_CHANGES, so every call reads the same
    // diagram file.
    return Diagrams.file("DIFF/" + DiffUmlProvider.SHOW_CHANGES).getBuilder();
  }

  private static List<Change> textFiles(int count) {
    List<Change> changes = new ArrayList<>();
    // Each change is an addition with no before revision, named f0.txt up to f(count-1).txt.
    for (int i = 0; i < count; i++) changes.add(new Change(null, revision("/p/f" + i + ".txt", "text " + i)));
    return changes;
  }

  private static String name(DiagramNode<?> node) {
    // The cast fails for any node whose identifying element is not a UmlDiffElement.
    return ((UmlDiffElement)node.getIdentifyingElement()).getNodeName();
  }

  private static DiagramNode<?> node(DiagramBuilder builder, String name) {
    // Throws NoSuchElementException when no node has that name.
    return builder.getNodeObjects().stream().filter(n -> name(n).equals(name)).findFirst().orElseThrow();
  }

  @Test
  void aChangeListIsShownAsItsChangedClassesAndFilesAndTheirRelationships() {
    DiagramBuilder builder = showChangeList(new ArrayList<>(List.of(
      new Change(revision("/p/Shapes.cls", "old"), revision("/p/Shapes.cls", "new")),
      new Change(revision("/p/notes.txt", "a"), revision("/p/notes.txt", "b")),
      new Change(revision("/p/old.txt", "x"), null),
      new Change(revision("/p/old.txt", "x"), revision("/p/moved.txt", "x")))));

    // the deletion of old.txt is the move's before side, so only the move stays
    assertEquals(Set.of("A", "B", "C", "notes.txt", "moved.txt"), builder.getNodeObjects().stream().map(ShowChangesActionTest::name).collect(Collectors.toSet()));
    Set<String> edges = new HashSet<>();
    for (DiagramEdge<?> edge : builder.getEdgeObjects()) edges.add(name(edge.getSource()) + " " + edge.getRelationship() + " " + name(edge.getTarget()));
    // D is missing because the B to D relationship has no resolvable target, so only two of the
    // tracker's three relationships remain.
    assertEquals(Set.of("B EXTENDS A", "A IMPLEMENTS C"), edges);
    // C is not among the changed classes, so it joins the diagram with an unchanged status.
    assertSame(FileStatus.NOT_CHANGED, ((UmlDiffElement)node(builder, "C").getIdentifyingElement()).getNodeStatus());
  }

  @Test
  void aChangedClassListsItsChangedDetailsAndOpensTheDiffOfItsFile() {
    DiagramBuilder builder = showChangeList(new ArrayList<>(List.of(new Change(revision("/p/Shapes.cls", "old"), revision("/p/Shapes.cls", "new")))));
    DiagramNode<?> a = node(builder, "A");
    // A's single item is "area", the member that the tracker's node content reports as added.
    assertEquals("[area]", Arrays.toString(DiagramNodeBodyComponent.getNodeItems(a.getIdentifyingElement(), builder)));
    // Turning off the Details paper action hides the changed members, so A is left with no items.
    Diagrams.action(builder.getPresentationModel().getPaperActionGroup(), "Details").actionPerformed(Diagrams.event(builder));
    assertEquals(0, DiagramNodeBodyComponent.getNodeItems(a.getIdentifyingElement(), builder).length);

    // Editing a node opens the diff of its file; the last request holds the before and after texts
    // in that order.
    assertTrue(builder.getPresentationModel().editNode(a));
    SimpleDiffRequest diff = (SimpleDiffRequest)DiffManagerEx.getInstance().getLastRequest();
    assertEquals("Shapes.cls", diff.getTitle());
    assertEquals(List.of("old", "new"), diff.getContents().stream().map(DiffContent::getText).toList());
  }

  @Test
  void listsOfMoreThanFiftyChangesAreNotShown() {
    DiagramBuilder shown = showChangeList(textFiles(50));
    assertEquals(50, shown.getNodeObjects().size());
    // The 51-change list gives back the same builder object, so the diagram with 50 nodes stays in
    // place.
    assertSame(shown, showChangeList(textFiles(51)));
  }
}
