// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ProjectFileIndex {
  VirtualFile getContentRootForFile(VirtualFile file);
}
