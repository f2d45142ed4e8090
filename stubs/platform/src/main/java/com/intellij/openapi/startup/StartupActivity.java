// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

/** Work a plug-in does when a project has been opened ({@code postStartupActivity}). */
public interface StartupActivity {
  void runActivity(Project project);

  /** One that may run while indexes are being built. */
  interface DumbAware extends StartupActivity, com.intellij.openapi.project.DumbAware {
  }
}
