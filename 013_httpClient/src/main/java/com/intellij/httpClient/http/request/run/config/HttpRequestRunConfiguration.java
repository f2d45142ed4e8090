package com.intellij.httpClient.http.request.run.config;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.httpClient.http.request.run.HttpRequestRunProfileState;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A run configuration of HTTP requests, made by {@link HttpRequestRunConfigurationFactory}: the request file, the
 * request it runs (by its index in the file, or all of them) and the environment it runs in.
 */
public class HttpRequestRunConfiguration extends RunConfigurationBase<Object> {
  /**
   * Only -1 means all requests; any other negative index selects none.
   */
  public static final int ALL_REQUESTS = -1;
  private String myFilePath;
  /**
   * A new configuration runs every request in the file.
   */
  private int myRequestIndex = ALL_REQUESTS;
  /**
   * Null means no environment: no variables are substituted and no SSL configuration is used.
   */
  private String myEnvironmentName;

  public HttpRequestRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  public String getFilePath() {
    return myFilePath;
  }

  public void setFilePath(String filePath) {
    myFilePath = filePath;
  }

  public int getRequestIndex() {
    return myRequestIndex;
  }

  public void setRequestIndex(int requestIndex) {
    myRequestIndex = requestIndex;
  }

  public @Nullable String getEnvironmentName() {
    return myEnvironmentName;
  }

  public void setEnvironmentName(@Nullable String environmentName) {
    myEnvironmentName = environmentName;
  }

  @Override
  public @NotNull RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
    // A fresh state per run reads the file, index and environment at that moment, so edits between
    // runs apply.
    return new HttpRequestRunProfileState(this);
  }
}
