// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;

/** The project's roots, with changes of them made known to the project. */
public class ProjectRootManagerEx extends ProjectRootManager {
  public ProjectRootManagerEx(Project project) {
    super(project);
  }

  public static ProjectRootManagerEx getInstanceEx(Project project) {
    ProjectRootManager manager = ProjectRootManager.getInstance(project);
    // The real method casts; here a fresh manager instead.
    return manager instanceof ProjectRootManagerEx ? (ProjectRootManagerEx)manager : new ProjectRootManagerEx(project);
  }

  /** Runs the change of the roots; the stand-in host's indexes read no roots, so there is nothing to rebuild. */
  public void makeRootsChange(Runnable change, boolean fileTypes, boolean fireEvents) {
    change.run();
  }
}
