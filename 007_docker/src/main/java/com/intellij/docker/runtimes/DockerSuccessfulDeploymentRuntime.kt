/*
 * Declares the operations a deployment runtime offers once a deployment exists. These cover
 * container start, stop, creation, deletion and update, plus logs, inspection, process listing,
 * terminal attach and exec, and image push and deletion. Subclasses supply every body. Operations
 * that produce a value return a CompletableFuture that completes when the subclass's work does,
 * while the others return no completion signal to the caller.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.terminal.pipe.DockerConsolePipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.registry.DockerRepositoryModel
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

abstract class DockerSuccessfulDeploymentRuntime(
  applicationName: String,
  context: DockerRuntimeContext,
) :
  DockerDeploymentRuntimeBase(applicationName, context) {
  abstract fun startContainer()

  abstract fun deleteContainer()

  abstract fun stopContainer()

  abstract fun showLog(): CompletableFuture<DockerConsolePipe>

  abstract fun inspectJson(): CompletableFuture<String>

  abstract fun processesJson(): CompletableFuture<String>

  /**
   * A non-null Void return type cannot be produced by ordinary Kotlin code, so a Kotlin override
   * can only finish by throwing.
   */
  abstract fun reportError(ex: Throwable): Void

  abstract fun attach(): CompletableFuture<DockerTerminalPipe>

  abstract fun exec(command: String): CompletableFuture<DockerTerminalPipe>

  abstract fun deleteImage()

  abstract fun createContainer(): CompletableFuture<String>

  /**
   * repositoryModel is nullable, so implementations must handle a push request that comes without
   * a repository model.
   */
  abstract fun pushImage(project: Project, repositoryModel: DockerRepositoryModel?)

  abstract fun captureExecOutput(
    command: Array<String>,
    includeErr: Boolean,
  ): CompletableFuture<ByteArray>

  abstract fun updateContainer(config: DockerAgentContainerConfig): CompletableFuture<DockerAgentApplication.ContainerUpdateResult>
}
