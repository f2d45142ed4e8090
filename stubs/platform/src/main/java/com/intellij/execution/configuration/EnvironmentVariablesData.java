// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configuration;

import com.intellij.execution.configurations.GeneralCommandLine;

import java.util.LinkedHashMap;
import java.util.Map;

/** The environment variables a run configuration sets, and whether the IDE's own environment is passed on too. */
public final class EnvironmentVariablesData {
  public static final EnvironmentVariablesData DEFAULT = new EnvironmentVariablesData(Map.of(), true);

  private final Map<String, String> myEnvs;
  private final boolean myPassParentEnvs;

  private EnvironmentVariablesData(Map<String, String> envs, boolean passParentEnvs) {
    myEnvs = Map.copyOf(envs);
    myPassParentEnvs = passParentEnvs;
  }

  public static EnvironmentVariablesData create(Map<String, String> envs, boolean passParentEnvs) {
    return new EnvironmentVariablesData(envs, passParentEnvs);
  }

  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  /** Puts the variables into the command line and chooses the inherited environment: the console's when asked for. */
  public void configureCommandLine(GeneralCommandLine commandLine, boolean consoleParentEnvs) {
    commandLine.withParentEnvironmentType(!myPassParentEnvs ? GeneralCommandLine.ParentEnvironmentType.NONE
                                                            : consoleParentEnvs ? GeneralCommandLine.ParentEnvironmentType.CONSOLE
                                                                                : GeneralCommandLine.ParentEnvironmentType.SYSTEM);
    commandLine.getEnvironment().putAll(new LinkedHashMap<>(myEnvs));
  }
}
