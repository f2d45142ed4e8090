// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.remote;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;

/** A debugger that attaches to a JVM started elsewhere with a debug agent; PORT is where it connects. */
public class RemoteConfiguration extends RunConfigurationBase<Object> {
  public String PORT = "5005";

  public RemoteConfiguration(Project project, ConfigurationFactory factory) {
    super(project, factory, null);
  }
}
