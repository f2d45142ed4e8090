// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/** The coverage settings of a run configuration: where its coverage data is stored. */
public class CoverageEnabledConfiguration {
  private static final Map<RunConfigurationBase<?>, CoverageEnabledConfiguration> ourSettings = new WeakHashMap<>();

  private final RunConfigurationBase<?> myConfiguration;
  private String myCoverageFilePath;

  protected CoverageEnabledConfiguration(RunConfigurationBase<?> configuration) {
    myConfiguration = configuration;
  }

  public static synchronized CoverageEnabledConfiguration getOrCreate(RunConfigurationBase<?> configuration) {
    return ourSettings.computeIfAbsent(configuration, CoverageEnabledConfiguration::new);
  }

  public RunConfigurationBase<?> getConfiguration() {
    return myConfiguration;
  }

  /** The file the coverage data of the next run goes to: in the system's temp folder, named after the configuration. */
  public String getCoverageFilePath() {
    if (myCoverageFilePath == null) {
      String name = myConfiguration.getName() == null ? "coverage" : myConfiguration.getName().replaceAll("[^\\w.-]", "_");
      // IntelliJ puts this file under its system folder's coverage directory, also named after the
      // project.
      myCoverageFilePath = new File(System.getProperty("java.io.tmpdir"), name + ".coverage").getPath();
    }
    return myCoverageFilePath;
  }

  public void setCoverageFilePath(String coverageFilePath) {
    myCoverageFilePath = coverageFilePath;
  }
}
