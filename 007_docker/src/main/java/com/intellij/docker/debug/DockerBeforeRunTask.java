package com.intellij.docker.debug;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.deployment.DockerRunConfig;
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts a Docker run configuration (the target) before a debug configuration runs, with the
 * ports and command that the debugger's request needs.
 */
public final class DockerBeforeRunTask extends BeforeRunTask<DockerBeforeRunTask> {
  private final RemoteServerRequest myRequest;
  private TargetRunConfig myTargetRunConfig;
  private String myCustomCommand;
  private boolean myWaitForHealthCheck = true;

  DockerBeforeRunTask(@NotNull RemoteServerRequest request) {
    super(DockerBeforeRunTaskProvider.ID);
    myRequest = request;
  }

  public @NotNull RemoteServerRequest getRequest() {
    return myRequest;
  }

  public void setTargetRunConfig(@Nullable TargetRunConfig targetRunConfig) {
    myTargetRunConfig = targetRunConfig;
  }

  public void setCustomCommand(@Nullable String customCommand) {
    myCustomCommand = customCommand;
  }

  public void setWaitForHealthCheck(boolean waitForHealthCheck) {
    myWaitForHealthCheck = waitForHealthCheck;
  }

  public boolean isForSourceFileAndType(@NotNull VirtualFile sourceFile, @NotNull DockerSingletonDeploymentSourceType sourceType) {
    return myTargetRunConfig != null && DockerRunConfig.isForSourceFileAndType(myTargetRunConfig.myConfig, sourceFile, sourceType);
  }

  public boolean isForComposeService(@NotNull String serviceName) {
    return myTargetRunConfig instanceof TargetComposeRunConfig && serviceName.equals(((TargetComposeRunConfig)myTargetRunConfig).myServiceName);
  }

  /**
   * The Docker run configuration to start.
   */
  public static class TargetRunConfig {
    private final DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> myConfig;

    public TargetRunConfig(@NotNull DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> config) {
      myConfig = config;
    }
  }

  /**
   * A compose run configuration, of which only one service is started.
   */
  public static final class TargetComposeRunConfig extends TargetRunConfig {
    private final String myServiceName;

    public TargetComposeRunConfig(@NotNull DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> config,
                                  @NotNull String serviceName) {
      super(config);
      myServiceName = serviceName;
    }
  }
}
