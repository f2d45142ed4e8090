// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Makes read-only files writable on request; the stand-in host makes none writable, it reports them. */
public class ReadonlyStatusHandler {
  public static ReadonlyStatusHandler getInstance(Project project) {
    return new ReadonlyStatusHandler();
  }

  /** Whether the files may be written: the stand-in host asks no one, so it is whether each is writable. */
  public static boolean ensureFilesWritable(Project project, VirtualFile... files) {
    for (VirtualFile file : files) if (file != null && !file.isWritable()) return false;
    return true;
  }

  public OperationStatus ensureFilesWritable(Collection<? extends VirtualFile> files) {
    List<VirtualFile> readonly = new ArrayList<>();
    for (VirtualFile file : files) if (!file.isWritable()) readonly.add(file);
    return new OperationStatus(readonly);
  }

  public static class OperationStatus {
    private final List<VirtualFile> myReadonlyFiles;

    public OperationStatus(List<VirtualFile> readonlyFiles) {
      myReadonlyFiles = readonlyFiles;
    }

    public boolean hasReadonlyFiles() {
      return !myReadonlyFiles.isEmpty();
    }
  }
}
