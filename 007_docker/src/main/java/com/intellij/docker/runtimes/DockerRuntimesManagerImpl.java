/*
 * Tracks the connection state for one Docker cloud configuration by holding at most one runtime
 * cache; a non-null cache means connected. serverConnected builds the cache on the first connect
 * and publishes connectionChanged(true); later calls only refresh its context. serverDisconnected
 * drops the cache and publishes false.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerServerRuntimeInstance;
import com.intellij.openapi.application.ApplicationManager;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRuntimesManagerImpl implements DockerRuntimesManagerService.DockerRuntimesManager {
  private final DockerCloudConfiguration myDockerConfig;
  private DockerRuntimesCache myRuntimesCache;

  public DockerRuntimesManagerImpl(@NotNull DockerCloudConfiguration dockerConfig) {
    myDockerConfig = dockerConfig;
  }

  public DockerRuntimesCache serverConnected(@NotNull DockerServerRuntimeInstance serverRuntime) {
    DockerRuntimeContext context = DockerRuntimeContext.createFor(serverRuntime);
    // Repeated connects reuse the cache, so its runtime maps survive, and listeners are told only
    // about the change from disconnected to connected.
    if (myRuntimesCache == null) {
      myRuntimesCache = new DockerRuntimesCache(this, context);
      syncPublisher().connectionChanged(this, true);
    }
    myRuntimesCache.refreshContextIfNeeded(context);
    return myRuntimesCache;
  }

  public void serverDisconnected(@NotNull DockerServerRuntimeInstance serverRuntime) {
    // The cache and all its runtimes are dropped, so the next connect builds a fresh cache and
    // listeners get connectionChanged(true) again.
    myRuntimesCache = null;
    syncPublisher().connectionChanged(this, false);
  }

  @Override
  public boolean isConnected() {
    return myRuntimesCache != null;
  }

  @Override
  @Nullable
  public DockerRuntimesManagerService.ComposeServiceStatus findComposeServiceStatus(@NotNull String project, @NotNull String service) {
    // Each missing step yields null: not connected, unknown project, unknown service, or no
    // container status.
    return Optional.ofNullable(myRuntimesCache)
                   .map(cache -> cache.findComposeApplicationRuntime(project))
                   .map(appRt -> appRt.findService(service))
                   .map(rt -> rt.getContainerStatus())
                   .orElse(null);
  }

  @NotNull
  private static DockerRuntimesManagerService.DockerRuntimesListener syncPublisher() {
    return ApplicationManager.getApplication().getMessageBus()
                             .syncPublisher(DockerRuntimesManagerService.DOCKER_RUNTIMES_MANAGER_TOPIC);
  }
}
