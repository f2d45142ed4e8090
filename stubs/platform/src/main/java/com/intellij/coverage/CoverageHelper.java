// Stand-in of the host's API, written from this project's callers.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;

public final class CoverageHelper {
  private CoverageHelper() {
  }

  /** Drops the suite shown for the configuration's project before a new one is gathered. */
  public static void resetCoverageSuit(RunConfigurationBase<?> configuration) {
    CoverageDataManager.getInstance(configuration.getProject()).resetCurrentSuite();
  }
}
