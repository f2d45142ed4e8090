package com.intellij.docker.compose.service.commands;

import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * "docker compose run": a new container of the service runs the command.
 */
public class ComposeServiceRunCmd extends AbstractServiceCmd<ComposeServiceRunCmd> {
  private RestartPolicy myRestartPolicy;
  private boolean myRemove;
  private boolean myNoDeps;

  public ComposeServiceRunCmd(@NotNull RemoteDockerRuntime runtime) {
    super(runtime);
  }

  public ComposeServiceRunCmd withRestartPolicy(@NotNull RestartPolicy restartPolicy) {
    myRestartPolicy = restartPolicy;
    return this;
  }

  /**
   * The container is removed when it exits.
   */
  public ComposeServiceRunCmd withRemove(boolean remove) {
    myRemove = remove;
    return this;
  }

  /**
   * The services this one depends on are not started.
   */
  public ComposeServiceRunCmd withNoDeps(boolean noDeps) {
    myNoDeps = noDeps;
    return this;
  }

  @Override
  protected ComposeServiceRunCmd getThisBuilder() {
    return this;
  }

  @Override
  protected @NotNull String getSubcommand() {
    return "run";
  }

  @Override
  protected @NotNull List<String> getOwnOptions() {
    List<String> options = new ArrayList<>();
    if (myRemove) options.add("--rm");
    if (myNoDeps) options.add("--no-deps");
    return options;
  }

  @Override
  protected @NotNull List<String> getOwnServiceSettings() {
    return myRestartPolicy == null ? List.of() : List.of("restart: " + quote(myRestartPolicy.getValue()));
  }
}
