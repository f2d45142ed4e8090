// Stand-in of the host's API, written from this project's callers.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunnerSettings;

/** The settings a coverage runner keeps for a run: none besides its kind. */
public class CoverageRunnerData implements RunnerSettings {
}
