package com.intellij.javascript.debugger.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

/**
 * A run configuration that debugs the page at its URL.
 */
public class JavaScriptDebugConfiguration implements RunConfiguration {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;
  private String myUri;

  public JavaScriptDebugConfiguration(Project project, ConfigurationFactory factory) {
    myProject = project;
    myFactory = factory;
  }

  public String getUri() {
    return myUri;
  }

  public void setUri(String uri) {
    myUri = uri;
  }

  /**
   * Names the configuration after its URL without the scheme, e.g. "localhost:3000/".
   */
  public void setGeneratedName() {
    myName = myUri == null ? "Unnamed" : myUri.replaceFirst("^[a-zA-Z]+://", "");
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
