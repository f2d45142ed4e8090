// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.remote;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

/** A debugger that attaches to a JVM started elsewhere with a debug agent; PORT is where it connects. */
public class RemoteConfiguration implements RunConfiguration {
  public String PORT = "5005";
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;

  public RemoteConfiguration(Project project, ConfigurationFactory factory) {
    myProject = project;
    myFactory = factory;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public void setName(String name) {
    myName = name;
  }

  @Override
  public ConfigurationFactory getFactory() {
    return myFactory;
  }

  @Override
  public Project getProject() {
    return myProject;
  }
}
