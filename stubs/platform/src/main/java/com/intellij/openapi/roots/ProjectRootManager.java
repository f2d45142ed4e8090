// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.List;

/** The project's roots. The stand-in project has no modules, so it has no content roots unless a subclass is registered. */
public class ProjectRootManager {
  public static ProjectRootManager getInstance(Project project) {
    return project.getService(ProjectRootManager.class);
  }

  public VirtualFile[] getContentRoots() {
    return VirtualFile.EMPTY_ARRAY;
  }

  /** The content root of a file is the nearest of its ancestors (or itself) that is a content root. */
  public ProjectFileIndex getFileIndex() {
    return file -> {
      List<VirtualFile> roots = Arrays.asList(getContentRoots());
      for (VirtualFile f = file; f != null; f = f.getParent()) {
        if (roots.contains(f)) return f;
      }
      return null;
    };
  }
}
