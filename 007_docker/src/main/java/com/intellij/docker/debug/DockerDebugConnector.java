package com.intellij.docker.debug;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnector;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebugConnectionData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connects a debugger to a Docker deployment, adjusting the deployment first.
 */
public abstract class DockerDebugConnector<T> extends DebugConnector<JavaDebugConnectionData, DeploymentRuntime> {
  /**
   * The transformer for the task, or null when the deployment needs no change.
   */
  public abstract @Nullable DebugDeploymentTransformer<T> getDeploymentTransformer(@NotNull DeploymentTask<? extends DockerDeploymentConfiguration> task);
}
