package com.intellij.docker.runtimes

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe

/**
 * Runtime of a deployment still being made: its build log, and a way to stop it.
 */
abstract class DockerDeployingDeploymentRuntime(applicationName: String, context: DockerRuntimeContext) :
  DockerDeploymentRuntimeBase(applicationName, context) {
  /**
   * Subclasses supply the pipe that carries the deployment's build output while it is being made.
   */
  abstract val deployLogPipe: DockerTerminalPipe

  abstract fun stopDeploy()

  /**
   * Whether a console attached to the container is wanted once it runs.
   */
  open val isAttachToContainerNeeded: Boolean
    get() = false
}
