// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.lightEdit;

import com.intellij.openapi.project.Project;

/** The light-edit mode opens single files without a real project; the stand-in host has only real projects. */
public final class LightEdit {
  private LightEdit() {
  }

  public static boolean owns(Project project) {
    return false;
  }
}
