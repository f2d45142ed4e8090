// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.startup;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

/** Runs work once a project is open; the stand-in host's projects are open as soon as they are made. */
@Service(Service.Level.PROJECT)
public final class StartupManager {
  public static StartupManager getInstance(Project project) {
    return project.getService(StartupManager.class);
  }

  public void runWhenProjectIsInitialized(Runnable runnable) {
    runnable.run();
  }
}
