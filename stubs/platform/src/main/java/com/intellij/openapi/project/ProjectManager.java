// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;

import java.util.concurrent.CopyOnWriteArrayList;

/** The open projects; a disposed project counts as closed. */
public class ProjectManager {
  private final CopyOnWriteArrayList<Project> myProjects = new CopyOnWriteArrayList<>();

  public static ProjectManager getInstance() {
    return ApplicationManager.getApplication().getService(ProjectManager.class);
  }

  public boolean openProject(Project project) {
    return myProjects.addIfAbsent(project);
  }

  public Project[] getOpenProjects() {
    myProjects.removeIf(Project::isDisposed);
    return myProjects.toArray(new Project[0]);
  }
}
