// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;

/** The project's settings of the PHP exception analysis: how deep calls are followed, and which constructors are skipped. */
public class PhpAnalysisConfiguration {
  private final SimpleModificationTracker myTreeAnalysisDepthTracker = new SimpleModificationTracker();
  /**
   * Fixed at 1 in this stub; the host's depth is a user setting.
   */
  private final int myCallTreeAnalysisDepth = 1;
  private final boolean mySkipConstantParams = false;

  public static PhpAnalysisConfiguration getInstance(Project project) {
    return project.getService(PhpAnalysisConfiguration.class);
  }

  /** How many levels of calls the analysis follows into the callees' bodies. */
  public int getCallTreeAnalysisDepth() {
    return myCallTreeAnalysisDepth;
  }

  /** Whether constructors called with constant arguments only are taken as throwing nothing. */
  public boolean getSkipConstantParams() {
    return mySkipConstantParams;
  }

  /** Changes when the depth changes, which makes results computed for another depth stale. */
  public ModificationTracker getTreeAnalysisDepthModificationTracker() {
    return myTreeAnalysisDepthTracker;
  }
}
