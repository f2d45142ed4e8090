/*
 * Runs every request of the current request file. It creates a run configuration of the HTTP
 * request type named after the file, points it at the file's path and at ALL_REQUESTS, and marks
 * it temporary. It then adds and selects the configuration in RunManager and executes it with the
 * default Run executor.
 */
package com.intellij.httpClient.actions;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration;
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/** Runs every request of the file, in order, through a temporary run configuration of the file. */
public class HttpRequestRunAllAction extends HttpRequestFileAction {
  public HttpRequestRunAllAction() {
    super(RestClientBundle.message("action.HTTPClient.RunAll.text"));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    VirtualFile file = getRequestFile(e);
    RunManager runManager = RunManager.getInstance(e.getProject());
    RunnerAndConfigurationSettings settings =
      runManager.createConfiguration(file.getName(), HttpRequestRunConfigurationType.getInstance().getConfigurationFactories()[0]);
    HttpRequestRunConfiguration configuration = (HttpRequestRunConfiguration)settings.getConfiguration();
    configuration.setFilePath(file.getPath());
    // ALL_REQUESTS takes the place of a single request index, so the whole file runs.
    configuration.setRequestIndex(HttpRequestRunConfiguration.ALL_REQUESTS);
    // Marked temporary before it is added, so it joins the run list as a temporary configuration
    // rather than a permanent one.
    settings.setTemporary(true);
    runManager.addConfiguration(settings);
    // Selecting it makes it the current configuration in the run list.
    runManager.setSelectedConfiguration(settings);
    ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance());
  }
}
