package com.intellij.docker.remote;

import com.intellij.docker.agent.settings.DockerEnvVar;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The connection of a remote interpreter that runs in a Docker Compose service: the Docker server
 * (by its name), the compose files, the service, and the variables the compose command runs with.
 */
public class DockerComposeCredentialsHolder {
  /**
   * Names the Docker server, not a user.
   */
  private String myAccountName;
  /**
   * The lists are never null. Setters copy the given list, so later changes to it do not reach the
   * holder. Getters return the live list, so edits made through them do.
   */
  private List<String> myComposeFilePaths = new ArrayList<>();
  private String myComposeServiceName;
  private List<DockerEnvVar> myEnvs = new ArrayList<>();

  /**
   * The name of the Docker server.
   */
  public @Nullable String getAccountName() {
    return myAccountName;
  }

  public void setAccountName(@Nullable String accountName) {
    myAccountName = accountName;
  }

  public @NotNull List<String> getComposeFilePaths() {
    return myComposeFilePaths;
  }

  public void setComposeFilePaths(@NotNull List<String> composeFilePaths) {
    myComposeFilePaths = new ArrayList<>(composeFilePaths);
  }

  public @Nullable String getComposeServiceName() {
    return myComposeServiceName;
  }

  public void setComposeServiceName(@Nullable String composeServiceName) {
    myComposeServiceName = composeServiceName;
  }

  public @NotNull List<DockerEnvVar> getEnvs() {
    return myEnvs;
  }

  public void setEnvs(@NotNull List<DockerEnvVar> envs) {
    myEnvs = new ArrayList<>(envs);
  }
}
