// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.List;

/**
 * The project's roots. The stand-in project has no modules: its one content root is its base folder when that is on
 * disk, as for a project made in a folder, and it has none otherwise.
 */
public class ProjectRootManager {
  private final Project myProject;

  public ProjectRootManager() {
    this(null);
  }

  public ProjectRootManager(Project project) {
    myProject = project;
  }

  public static ProjectRootManager getInstance(Project project) {
    return project.getService(ProjectRootManager.class);
  }

  public VirtualFile[] getContentRoots() {
    VirtualFile root = myProject != null ? com.intellij.openapi.project.ProjectUtil.guessProjectDir(myProject) : null;
    return root != null && root.isDirectory() ? new VirtualFile[]{root} : VirtualFile.EMPTY_ARRAY;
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
