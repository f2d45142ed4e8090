// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

/** The modules of a project; the stand-in host loads no module files, so its projects have none. */
public class ModuleManager {
  public static ModuleManager getInstance(Project project) {
    return project.getService(ModuleManager.class);
  }

  public Module[] getModules() {
    return new Module[0];
  }
}
