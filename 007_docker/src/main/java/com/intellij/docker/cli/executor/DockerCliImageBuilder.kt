/*
 * Runs a Docker image build through the CLI with BuildKit and reports the resulting image id and
 * tag. build() assembles the command line from the deployment configuration and starts the process
 * asynchronously, streaming its stdout and stderr into the terminal pipe. A background thread then
 * waits for the process and completes the shared promise. On success the id and tag are parsed
 * from the captured stdout, and a non-zero exit code completes the promise exceptionally.
 * terminate() cancels the process and the promise only once build() has started the process.
 */
package com.intellij.docker.cli.executor

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.cli.communicator.AsyncCliProcess
import com.intellij.docker.agent.cli.communicator.ProcessResult
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.cli.DockerBuildCliBuilder
import com.intellij.docker.cli.DockerBuildCliValidator
import com.intellij.docker.getPathToStore
import com.intellij.docker.getSourceFile
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize
import java.util.concurrent.CompletableFuture
import kotlin.concurrent.thread

class DockerCliImageBuilder(
  private val project: Project,
  private val buildPipe: DockerTerminalPipe.WithTty,
  private val configuration: DockerDeploymentConfiguration,
  serverConfiguration: DockerCloudConfiguration,
) : DockerImageBuilder {
  /**
   * Used as the working directory of the CLI process; null when the project has no base path.
   */
  private val workingDirectory = project.basePath
  private val cliCommunicator = DockerCliExecutor.WithBuildKit(serverConfiguration)

  override val ttySink: TtySink
    get() = buildPipe.asTtySink()

  /**
   * Shared with terminate(), which cancels it; build() returns this same instance.
   */
  val promise: CompletableFuture<DockerImageBuilderResult> = CompletableFuture()

  override fun build(): CompletableFuture<DockerImageBuilderResult> {
    val command = buildCommand(configuration)
    val env = configuration.envVars.associate { it.name to it.value }

    myDockerAsyncCliProcess = cliCommunicator.execAsyncWithResult(
      cmdArgs = command,
      envVars = env,
      onStdError = { buildPipe.printlnError(it) },
      onStdOut = { buildPipe.print(it) },
      workDir = workingDirectory,
      withBuildKit = true,
    )
    buildPipe.printlnSystem("${DockerBundle.message("DockerCliImageBuilder.output.command")} $myDockerAsyncCliProcess")

    // Waiting happens off the caller's thread so build() returns the promise immediately.
    thread {
      val result = myDockerAsyncCliProcess.await()

      // A null result takes the success branch and yields a result with null id and tag.
      if (result != null && result.exitCode != 0) {
        promise.completeExceptionally(
          ApiTaskException(DockerBundle.message("DockerCliImageBuilder.image.build.failed.message", result.exitCode)))
      }
      else {
        val id = result?.stdOut?.let { extractImageIdFromStdOut(it) }
        val tag = result?.stdOut?.let { extractImageTageFromStdOut(it) }
        promise.complete(DockerImageBuilderResult(id, tag))
      }
    }

    return promise
  }

  private fun extractImageTageFromStdOut(stdOut: List<String>): String? {
    // Joins the output chunks and takes the last line mentioning "naming to". For example, "naming
    // to docker.io/library/myapp done" gives the token "docker.io/library/myapp", which becomes
    // "myapp" and then "myapp:latest". A tag without the TAG_PREFIX prefix yields null.
    val tagName = stdOut.joinToString("").split("\n")
      .findLast { line -> line.contains("naming to") }
      ?.split(" ")?.firstOrNull { it.startsWith(TAG_PREFIX) }
      ?.trim()?.removePrefix(TAG_PREFIX)

    return tagName?.let {
      if (tagName.contains(":")) {
        tagName
      }
      else {
        "$tagName:latest"
      }
    }
  }

  private fun extractImageIdFromStdOut(stdOut: List<String>): String? {
    // From the last "writing image" line, takes the token starting with "sha256:". The first
    // SHORT_ID_LENGTH (12) characters after that prefix form the returned short id.
    val imageIdFull = stdOut.joinToString("")
      .split("\n")
      .findLast { line -> line.contains("writing image") }
      ?.split(" ")?.firstOrNull { it.startsWith(SHA256) }
      ?.trim()

    val prefix = imageIdFull?.removePrefix(SHA256)

    return prefix?.substring(0, SHORT_ID_LENGTH)
  }

  private fun buildCommand(deploymentConfiguration: DockerDeploymentConfiguration): List<String> {
    // Blank options are ignored, and non-blank ones go through the validator first.
    val buildOptions = deploymentConfiguration.buildCliOptions?.takeIf(String::isNotBlank)?.let {
      DockerBuildCliValidator().tryValidateCliOptions(it)
    }

    // Without an explicit context folder, the parent directory of the Dockerfile source is used.
    val contextFolderPath = deploymentConfiguration.contextFolderPath ?: run {
      val file = project.getSourceFile(configuration)

      file?.parentFile?.let { project.getPathToStore(it) }
    }

    val command = DockerBuildCliBuilder().withShortenDockerFilePath(false)
      .setDockerFile(deploymentConfiguration.sourceFilePath)
      .setContextDirectory(contextFolderPath.nullize(true))
    if (buildOptions != null) {
      command.setCustomBuildOptions(buildOptions)
    }

    deploymentConfiguration.separateImageTags.forEach { command.addImageTag(it) }
    deploymentConfiguration.buildArgs.forEach { command.addBuildArg(it.name, it.value) }

    // Prepends "build" to the preview lines, then splits each line on spaces so every option and
    // value becomes a separate argument.
    return command.buildPreviewLines(false).apply { add(0, "build") }.flatMap { it.split(" ") }
  }

  override fun terminate() {
    // Skips cancelling when terminate() runs before build() has assigned the process.
    if (::myDockerAsyncCliProcess.isInitialized) {
      myDockerAsyncCliProcess.cancel()
      promise.cancel(true)
    }
  }

  companion object {
    private const val SHORT_ID_LENGTH = 12
    private const val SHA256 = "sha256:"
    private const val TAG_PREFIX = "docker.io/library/"
  }

  /**
   * Assigned in build(). Reading it earlier throws, which is why terminate() checks isInitialized.
   */
  private lateinit var myDockerAsyncCliProcess: AsyncCliProcess<ProcessResult>
}
