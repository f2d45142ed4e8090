/*
 * Gives the HTTP request run configuration type its template configuration, bound to the project
 * and to this factory.
 */
package com.intellij.httpClient.http.request.run.config;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/** The one factory of HTTP request run configurations. */
public class HttpRequestRunConfigurationFactory extends ConfigurationFactory {
  public HttpRequestRunConfigurationFactory(@NotNull ConfigurationType type) {
    super(type);
  }

  @Override
  public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
    // Starts with an empty name, no file path or environment, and the request index at
    // ALL_REQUESTS, so the configuration runs every request of its file.
    return new HttpRequestRunConfiguration(project, this, "");
  }
}
