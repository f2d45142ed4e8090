// Stand-in of the host's API, written from this project's callers.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.io.File;

/**
 * The coverage data of a project. The coverage view is host UI; the stand-in keeps the data file of the suite shown
 * last, which a finished run with coverage hands on and a new run resets.
 */
@Service(Service.Level.PROJECT)
public final class CoverageDataManager {
  private volatile File myCurrentSuiteFile;

  public static CoverageDataManager getInstance(Project project) {
    return project.getService(CoverageDataManager.class);
  }

  /** Takes the coverage data that the configuration's run wrote to its coverage file as the suite shown. */
  public void processGatheredCoverage(RunConfigurationBase<?> configuration, RunnerSettings runnerSettings) {
    File file = new File(CoverageEnabledConfiguration.getOrCreate(configuration).getCoverageFilePath());
    myCurrentSuiteFile = file.isFile() ? file : null;
  }

  /** The data file of the suite shown, or null. */
  public File getCurrentSuiteFile() {
    return myCurrentSuiteFile;
  }

  void resetCurrentSuite() {
    myCurrentSuiteFile = null;
  }
}
