package com.intellij.uml.diff;

import com.intellij.mock.MockProject;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeList;
import com.intellij.openapi.vcs.changes.ChangeListManager;
import com.intellij.openapi.vcs.changes.LocalChangeList;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.uml.UmlVirtualFileSystem;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.intellij.uml.diff.DiffUmlDataModelTest.revision;
import static org.junit.jupiter.api.Assertions.*;

class ShowChangesActionTest {
  private final Disposable myDisposable = Disposer.newDisposable();

  @AfterEach
  void tearDown() {
    Disposer.dispose(myDisposable);
  }

  /** Shows the diagram of a change list of the given number of changed text files; returns the diagram's builder, if one was made. */
  private UmlVirtualFileSystem.UmlVirtualFile showChangeList(int changeCount) {
    UmlVirtualFileSystem fileSystem = new UmlVirtualFileSystem();
    VirtualFileManager.FILE_SYSTEMS.getPoint().registerExtension(fileSystem, myDisposable);
    MockProject project = new MockProject();
    ProjectLevelVcsManager.getInstance(project).setDirectoryMapping(revision("/p", "").getFile().getVirtualFile(), new AbstractVcs() {
      @Override public String getName() { return "test"; }
    });
    List<Change> changes = new ArrayList<>();
    for (int i = 0; i < changeCount; i++) changes.add(new Change(null, revision("/p/f" + i + ".txt", "text " + i)));
    LocalChangeList list = new LocalChangeList("1", "Default", changes);
    ChangeListManager.getInstance(project).addChangeList(list);

    AnActionEvent e = new AnActionEvent(id -> "project".equals(id) ? project : "vcs.ChangeList".equals(id) ? new ChangeList[]{list} : null);
    new ShowChangesAction().actionPerformed(e);
    return fileSystem.findFileByPath("DIFF/" + DiffUmlProvider.SHOW_CHANGES);
  }

  @Test
  void showsTheChangesOfASmallListAsADiagram() {
    UmlVirtualFileSystem.UmlVirtualFile file = showChangeList(3);
    assertNotNull(file.getBuilder());
    assertEquals(3, file.getBuilder().getDataModel().getNodes().size());
    assertEquals(3, file.getBuilder().getNodeObjects().size());
  }

  @Test
  void refusesListsOfMoreThanFiftyChanges() {
    assertNotNull(showChangeList(50).getBuilder());
    assertNull(showChangeList(51).getBuilder());
  }
}
