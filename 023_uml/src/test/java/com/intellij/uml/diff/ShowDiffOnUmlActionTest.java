/*
 * Runs the registered action that shows the commit of a file revision as a diff diagram. A stub
 * VCS, mapped to the "src" directory, returns a committed change list only for the exact file and
 * revision number objects built here. The commit holds a modified Shapes.cls, which ClsProvider
 * expands into classes, and an added notes.txt. The test requires the action to be enabled for
 * this data, then checks the node names of the resulting diagram.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.history.VcsFileRevision;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vcs.versionBrowser.CommittedChangeList;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uml.Diagrams;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static com.intellij.uml.diff.DiffUmlDataModelTest.revision;
import static org.junit.jupiter.api.Assertions.*;

class ShowDiffOnUmlActionTest {
  static {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void aRevisionOfAFileIsShownAsTheDiagramOfItsCommit() {
    VirtualFile dir = new VirtualFile() {
      @Override public String getName() { return "src"; }
      @Override public VirtualFile getParent() { return null; }
    };
    VirtualFile file = new VirtualFile() {
      @Override public String getName() { return "Shapes.cls"; }
      @Override public VirtualFile getParent() { return dir; }
    };
    VcsRevisionNumber number = () -> "r7";
    // A file revision is a one-method lambda that yields the number above.
    VcsFileRevision revision = () -> number;
    List<Change> commit = List.of(new Change(revision("/src/Shapes.cls", "old"), revision("/src/Shapes.cls", "new")),
                                  new Change(null, revision("/src/notes.txt", "new")));
    AbstractVcs vcs = new AbstractVcs() {
      @Override public String getName() { return "history"; }
      // The VCS returns itself as its committed-changes provider, so loadRevisions below serves
      // that role.
      @Override public Object getCommittedChangesProvider() { return this; }
      @Override public CommittedChangeList loadRevisions(VirtualFile f, VcsRevisionNumber n) {
        // Both checks use ==, not equals, so an equal but different file or number object gets
        // null.
        return f == file && n == number ? new CommittedChangeList() {
          @Override public Collection<Change> getChanges() { return commit; }
          @Override public String getName() { return "r7"; }
        } : null;
      }
    };
    MockProject project = new MockProject();
    ProjectLevelVcsManager.getInstance(project).setDirectoryMapping(dir, vcs);
    Map<String, Object> data = Map.of("project", project, "virtualFile", file, "VCS_FILE_REVISION", revision,
                                      "VCS_FILE_REVISIONS", new VcsFileRevision[]{revision});
    // Map.get answers the data keys, and any key not in the map gives null.
    AnActionEvent e = new AnActionEvent(data::get);

    AnAction action = ActionManager.getInstance().getAction("ShowUmlDiagramForRevision");
    action.update(e);
    // update must leave the action enabled for this data context before it is run.
    assertTrue(e.getPresentation().isEnabled());
    action.actionPerformed(e);

    // The diagram file is named "DIFF/" plus the path of the file whose revision was chosen.
    DiagramBuilder builder = Diagrams.file("DIFF/" + file.getPath()).getBuilder();
    // C comes from ClsProvider's one resolvable relationship, and notes.txt from the added file.
    assertEquals(Set.of("A", "B", "C", "notes.txt"),
                 builder.getNodeObjects().stream().map(n -> ((UmlDiffElement)n.getIdentifyingElement()).getNodeName()).collect(Collectors.toSet()));
  }
}
