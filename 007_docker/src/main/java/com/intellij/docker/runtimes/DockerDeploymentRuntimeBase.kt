/*
 * Sealed base class for Docker deployment runtimes. It marks undeploy as unsupported. It routes
 * server and agent task execution to the executors held in the shared context, and it reports the
 * Docker cloud type singleton as its cloud type.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerCloudType
import com.intellij.remoteServer.ServerType
import com.intellij.remoteServer.runtime.ServerTaskExecutor
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime
import com.intellij.remoteServer.util.AgentTaskExecutor
import com.intellij.remoteServer.util.CloudApplicationRuntime

/**
 * Base for Docker deployment runtimes; holds the shared [DockerRuntimeContext].
 */
sealed class DockerDeploymentRuntimeBase(
  applicationName: String,
  val context: DockerRuntimeContext,
) : CloudApplicationRuntime(applicationName) {
  override fun isUndeploySupported(): Boolean {
    return false
  }

  /**
   * isUndeploySupported returns false, so any call here ends in UnsupportedOperationException and
   * the callback is never invoked.
   */
  override fun undeploy(callback: DeploymentRuntime.UndeploymentTaskCallback) {
    throw UnsupportedOperationException()
  }

  override fun getTaskExecutor(): ServerTaskExecutor {
    return context.serverExecutor
  }

  override fun getAgentTaskExecutor(): AgentTaskExecutor {
    return context.agentExecutor
  }

  override fun getCloudType(): ServerType<*> {
    return DockerCloudType.getInstance()
  }
}
