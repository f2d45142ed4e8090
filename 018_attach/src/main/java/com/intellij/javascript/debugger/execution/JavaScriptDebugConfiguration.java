package com.intellij.javascript.debugger.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;

/**
 * A run configuration that debugs the page at its URL.
 */
public class JavaScriptDebugConfiguration extends RunConfigurationBase<Object> {
  private String myUri;

  public JavaScriptDebugConfiguration(Project project, ConfigurationFactory factory) {
    super(project, factory, null);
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
    setName(myUri == null ? "Unnamed" : myUri.replaceFirst("^[a-zA-Z]+://", ""));
  }
}
