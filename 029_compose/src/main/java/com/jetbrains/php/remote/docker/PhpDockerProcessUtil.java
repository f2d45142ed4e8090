/*
 * Finds the Docker connection behind a Docker Compose PHP interpreter. The interpreter's
 * credentials are used only when they are compose credentials, and their account name picks a
 * configured Docker server, whose configuration is turned into a runtime.
 */
package com.jetbrains.php.remote.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reaches Docker for a PHP interpreter that runs in Docker Compose.
 */
public final class PhpDockerProcessUtil {
  private PhpDockerProcessUtil() {
  }

  /**
   * The interpreter's compose credentials; null when it connects otherwise.
   */
  public static @Nullable DockerComposeCredentialsHolder tryGetDockerCredentials(@NotNull PhpRemoteSdkAdditionalData sdkData) {
    // tryCast gives null when the credentials are of another kind, so callers use this null to
    // tell compose interpreters from others.
    return ObjectUtils.tryCast(sdkData.connectionCredentials().getCredentials(), DockerComposeCredentialsHolder.class);
  }

  /**
   * The connection to the Docker server the credentials name.
   */
  public static @NotNull RemoteDockerRuntime createDockerRuntime(@NotNull DockerComposeCredentialsHolder credentials,
                                                                 @Nullable Project project) throws ServerRuntimeException {
    // Servers are matched by exact, case-sensitive name. The first one that matches and yields a
    // runtime wins; a match whose runtime comes back null is skipped and the search goes on.
    for (RemoteServer<DockerCloudConfiguration> server : RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())) {
      if (server.getName().equals(credentials.getAccountName())) {
        RemoteDockerRuntime runtime = RemoteDockerRuntime.create(server.getConfiguration(), project);
        if (runtime != null) return runtime;
      }
    }
    // Reached both when no server has the account name and when every matching server failed to
    // yield a runtime.
    throw new ServerRuntimeException("Docker server not found: " + credentials.getAccountName());
  }
}
