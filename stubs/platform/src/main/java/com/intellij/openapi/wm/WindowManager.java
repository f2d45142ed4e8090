// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.wm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The IDE's frames; the stand-in host has no windows, only each project's status bar text. */
@Service(Service.Level.APP)
public final class WindowManager {
  private final Map<Project, StatusBar> myStatusBars = new ConcurrentHashMap<>();

  public static WindowManager getInstance() {
    return ApplicationManager.getApplication().getService(WindowManager.class);
  }

  public StatusBar getStatusBar(Project project) {
    // Never null here, since a bar is made on first use; the platform returns null for a project
    // that has no frame.
    return myStatusBars.computeIfAbsent(project, p -> new StatusBar() {
      private volatile String myInfo;

      @Override
      public void setInfo(String text) {
        myInfo = text;
      }

      @Override
      public String getInfo() {
        return myInfo;
      }
    });
  }
}
