// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/** The project's open editors; the stand-in host shows none, it keeps the list of files opened. */
public class FileEditorManager {
  private final List<VirtualFile> myOpenFiles = new ArrayList<>();

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    if (!myOpenFiles.contains(file)) myOpenFiles.add(file);
    return new FileEditor[0];
  }

  public VirtualFile[] getOpenFiles() {
    return myOpenFiles.toArray(VirtualFile.EMPTY_ARRAY);
  }

  /** The file of the selected editor: the one opened last. */
  public VirtualFile[] getSelectedFiles() {
    return myOpenFiles.isEmpty() ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{myOpenFiles.get(myOpenFiles.size() - 1)};
  }
}
