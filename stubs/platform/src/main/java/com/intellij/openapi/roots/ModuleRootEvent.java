// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

/** A change of a project's roots. */
public class ModuleRootEvent {
  private final Project myProject;

  public ModuleRootEvent(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }
}
