// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ProjectFileIndex {
  VirtualFile getContentRootForFile(VirtualFile file);

  static ProjectFileIndex getInstance(com.intellij.openapi.project.Project project) {
    return ProjectRootManager.getInstance(project).getFileIndex();
  }

  /** The content root of the file; the stand-in has no excluded folders, so the flag changes nothing. */
  default VirtualFile getContentRootForFile(VirtualFile file, boolean honorExclusion) {
    return getContentRootForFile(file);
  }

  default boolean isInContent(VirtualFile file) {
    return getContentRootForFile(file) != null;
  }

  /** Whether the file is excluded from the project; the stand-in's projects exclude nothing. */
  default boolean isExcluded(VirtualFile file) {
    return false;
  }

  /** Whether the file belongs to a library; the stand-in's projects have no libraries. */
  default boolean isInLibrary(VirtualFile file) {
    return false;
  }
}
