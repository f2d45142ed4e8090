/*
 * Bundles a running Docker server's configuration, agent and two task executors into one immutable
 * value that deployment runtimes share. createFor copies these four references out of a
 * DockerServerRuntimeInstance. Because it is a data class, equality and copy work on exactly these
 * fields.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerServerRuntimeInstance
import com.intellij.docker.agent.DockerAgent
import com.intellij.remoteServer.runtime.ServerTaskExecutor
import com.intellij.remoteServer.util.AgentTaskExecutor

/**
 * Container for the context information for a running docker server.
 * This should refer to contents coming from [DockerServerRuntimeInstance].
 */
data class DockerRuntimeContext(
  val serverConfiguration: DockerCloudConfiguration,
  val agent: DockerAgent,
  val serverExecutor: ServerTaskExecutor,
  val agentExecutor: AgentTaskExecutor,
) {
  companion object {
    /**
     * JvmStatic lets Java callers invoke createFor directly on the class, without going through
     * Companion.
     */
    @JvmStatic
    fun createFor(serverRuntime: DockerServerRuntimeInstance): DockerRuntimeContext {
      val configuration: DockerCloudConfiguration = serverRuntime.configuration
      val agent: DockerAgent = serverRuntime.agent
      val taskExecutor: ServerTaskExecutor = serverRuntime.taskExecutor
      val agentTaskExecutor: AgentTaskExecutor = serverRuntime.agentTaskExecutor

      return DockerRuntimeContext(configuration, agent, taskExecutor, agentTaskExecutor)
    }
  }
}
