package com.intellij.httpClient.http.request.run.config;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;

/** A run configuration of HTTP requests, made by {@link HttpRequestRunConfigurationFactory}. */
public class HttpRequestRunConfiguration extends RunConfigurationBase<Object> {

  public HttpRequestRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }
}
