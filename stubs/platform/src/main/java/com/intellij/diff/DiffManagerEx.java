// Stand-in of the host's API, written from this project's callers.
package com.intellij.diff;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

/** Shows diffs; the stand-in host has no viewer and keeps the last request shown. */
public class DiffManagerEx {
  private DiffRequest myLastRequest;

  public static DiffManagerEx getInstance() {
    return ApplicationManager.getApplication().getService(DiffManagerEx.class);
  }

  public void showDiffBuiltin(Project project, DiffRequest request) {
    myLastRequest = request;
  }

  public DiffRequest getLastRequest() {
    return myLastRequest;
  }
}
