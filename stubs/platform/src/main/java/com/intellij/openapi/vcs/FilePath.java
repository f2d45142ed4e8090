// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

/** The path of a file in a revision; the file need not exist now. */
public interface FilePath {
  String getPath();

  String getName();

  FileType getFileType();

  /** The file at this path now, or null when there is none. */
  VirtualFile getVirtualFile();
}
