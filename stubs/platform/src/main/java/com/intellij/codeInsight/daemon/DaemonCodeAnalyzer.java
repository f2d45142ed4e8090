// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;

/** The host's background highlighting of a project; the stand-in host has no highlighting to redo. */
public class DaemonCodeAnalyzer {
  public static DaemonCodeAnalyzer getInstance(Project project) {
    return project.getService(DaemonCodeAnalyzer.class);
  }

  /** Asks for all open files to be highlighted again. */
  public void restart() {
  }
}
