// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

public final class ProjectUtil {
  private ProjectUtil() {
  }

  /** A project file (.ipr), a workspace file (.iws), or a file inside a .idea directory. */
  public static boolean isProjectOrWorkspaceFile(VirtualFile file) {
    String name = file.getName();
    if (name.endsWith(".ipr") || name.endsWith(".iws")) return true;
    for (VirtualFile parent = file.getParent(); parent != null; parent = parent.getParent()) {
      if (parent.getName().equals(".idea")) return true;
    }
    return false;
  }

  /** The project the user most likely works in: the first open one, or null. */
  public static Project guessCurrentProject(javax.swing.JComponent component) {
    // Ignores the component, which the host checks for its project first.
    Project[] projects = ProjectManager.getInstance().getOpenProjects();
    return projects.length == 0 ? null : projects[0];
  }

  /** The project's base folder, when it is on disk. */
  public static VirtualFile guessProjectDir(Project project) {
    String basePath = project.getBasePath();
    return basePath == null ? null : com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(basePath);
  }
}
