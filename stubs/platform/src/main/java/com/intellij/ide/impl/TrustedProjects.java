// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.util.ThreeState;

/** Whether the user trusts a project's own build and run settings; undecided until set. */
public final class TrustedProjects {
  /**
   * Unlike the host, trust here is not persisted.
   */
  private static final Key<ThreeState> TRUSTED_STATE = Key.create("project.trusted.state");

  private TrustedProjects() {
  }

  public static ThreeState getTrustedState(Project project) {
    ThreeState state = project.getUserData(TRUSTED_STATE);
    return state == null ? ThreeState.UNSURE : state;
  }

  public static void setTrusted(Project project, boolean isTrusted) {
    project.putUserData(TRUSTED_STATE, isTrusted ? ThreeState.YES : ThreeState.NO);
  }
}
