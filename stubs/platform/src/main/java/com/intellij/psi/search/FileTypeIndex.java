// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The files of a type: those under the content roots of the scope's project that are of it and in the scope. */
public final class FileTypeIndex {
  private FileTypeIndex() {
  }

  public static Collection<VirtualFile> getFiles(FileType fileType, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    Project project = scope.getProject();
    if (project == null) return result;
    for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) collect(root, fileType, scope, result);
    return result;
  }

  private static void collect(VirtualFile file, FileType fileType, GlobalSearchScope scope, List<VirtualFile> result) {
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) collect(child, fileType, scope, result);
    }
    else if (file.getFileType() == fileType && scope.contains(file)) {
      result.add(file);
    }
  }
}
