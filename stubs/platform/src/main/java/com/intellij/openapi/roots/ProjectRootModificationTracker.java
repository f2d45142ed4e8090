// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SimpleModificationTracker;

/** Counts the changes of a project's roots; the stand-in project's roots are its base folder and do not change. */
public final class ProjectRootModificationTracker extends SimpleModificationTracker {
  private static final java.util.Map<Project, ProjectRootModificationTracker> ourTrackers = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

  public static ProjectRootModificationTracker getInstance(Project project) {
    return ourTrackers.computeIfAbsent(project, p -> new ProjectRootModificationTracker());
  }
}
