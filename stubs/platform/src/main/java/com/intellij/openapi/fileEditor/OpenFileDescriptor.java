// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/** Where to open a file: the file and the caret offset in it. */
public class OpenFileDescriptor {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myOffset;

  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int offset) {
    myProject = project;
    myFile = file;
    myOffset = offset;
  }

  /**
   * Offset 0 puts the caret at the start, unlike IntelliJ, where this form gives -1 (no position).
   */
  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file) {
    this(project, file, 0);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  public int getOffset() {
    return myOffset;
  }
}
