package com.intellij.docker;

import com.intellij.remoteServer.configuration.ServerConfiguration;

/**
 * How to reach one Docker daemon: its API URL (as DOCKER_HOST) and the docker executable to run
 * CLI commands with.
 */
public class DockerCloudConfiguration extends ServerConfiguration {
  /**
   * New configurations start with this URL, and the CLI commands get it as DOCKER_HOST.
   */
  public static final String DEFAULT_API_URL = "unix:///var/run/docker.sock";

  private String myApiUrl = DEFAULT_API_URL;
  /**
   * A bare name, so the executable is looked up on the PATH of the started process.
   */
  private String myDockerCliPath = "docker";

  public String getApiUrl() {
    return myApiUrl;
  }

  public void setApiUrl(String apiUrl) {
    myApiUrl = apiUrl;
  }

  public String getDockerCliPath() {
    return myDockerCliPath;
  }

  public void setDockerCliPath(String dockerCliPath) {
    myDockerCliPath = dockerCliPath;
  }
}
