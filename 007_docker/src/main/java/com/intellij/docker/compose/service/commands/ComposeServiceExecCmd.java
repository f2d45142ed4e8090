package com.intellij.docker.compose.service.commands;

import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.configurations.GeneralCommandLine;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "docker compose exec": the command runs in the service's running container. Exec cannot change
 * the container, so it writes no override file: the working folder and the variables are options,
 * and the command follows the service.
 */
public class ComposeServiceExecCmd extends AbstractServiceCmd<ComposeServiceExecCmd> {
  public ComposeServiceExecCmd(@NotNull RemoteDockerRuntime runtime) {
    super(runtime);
  }

  /**
   * Asks for the command to run without a terminal; commands here are always started without one,
   * so only the caller's "-T" tells compose.
   */
  public ComposeServiceExecCmd withNoPty(boolean noPty) {
    return this;
  }

  @Override
  protected ComposeServiceExecCmd getThisBuilder() {
    return this;
  }

  @Override
  protected @NotNull String getSubcommand() {
    return "exec";
  }

  @Override
  public @Nullable String buildOverrideConfig() {
    return null;
  }

  @Override
  protected void addServiceArguments(@NotNull GeneralCommandLine commandLine) {
    if (getWorkingDir() != null) commandLine.addParameters("-w", getWorkingDir());
    getEnvironment().forEach((name, value) -> commandLine.addParameters("-e", name + "=" + value));
    commandLine.addParameter(getServiceName());
    commandLine.addParameters(getCommand());
  }
}
