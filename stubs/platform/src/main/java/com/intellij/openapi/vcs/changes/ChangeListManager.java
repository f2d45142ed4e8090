// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/** The project's local change lists; the stand-in host holds the lists added to it. */
public class ChangeListManager {
  private final List<LocalChangeList> myLists = new ArrayList<>();

  public ChangeListManager(Project project) {
  }

  public static ChangeListManager getInstance(Project project) {
    return project.getService(ChangeListManager.class);
  }

  public void addChangeList(LocalChangeList list) {
    myLists.add(list);
  }

  public List<LocalChangeList> getChangeLists() {
    return new ArrayList<>(myLists);
  }

  public LocalChangeList getChangeList(String id) {
    for (LocalChangeList list : myLists) if (list.getId().equals(id)) return list;
    return null;
  }

  /** The status of the file's change in any list; NOT_CHANGED when no list changes it. */
  public FileStatus getStatus(VirtualFile file) {
    for (LocalChangeList list : myLists) {
      for (Change change : list.getChanges()) if (file.equals(change.getVirtualFile())) return change.getFileStatus();
    }
    return FileStatus.NOT_CHANGED;
  }
}
