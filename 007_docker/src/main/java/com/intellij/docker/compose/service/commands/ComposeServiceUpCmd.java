package com.intellij.docker.compose.service.commands;

import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;

import org.jetbrains.annotations.NotNull;

/**
 * "docker compose up" of one service: its container, made with the settings, runs the command and its
 * output comes with compose's "service | " prefixes.
 */
public class ComposeServiceUpCmd extends AbstractServiceCmd<ComposeServiceUpCmd> {
  public ComposeServiceUpCmd(@NotNull RemoteDockerRuntime runtime) {
    super(runtime);
  }

  @Override
  protected ComposeServiceUpCmd getThisBuilder() {
    return this;
  }

  @Override
  protected @NotNull String getSubcommand() {
    return "up";
  }
}
