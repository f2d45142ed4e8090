package com.intellij.docker.cli.executor

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.cli.communicator.AsyncCliProcess
import com.intellij.docker.agent.cli.communicator.ProcessResult
import java.util.Collections

/**
 * Runs the docker CLI of a Docker connection: its executable, talking to its daemon (DOCKER_HOST).
 */
open class DockerCliExecutor(protected val serverConfiguration: DockerCloudConfiguration) :
  CliExecutor(serverConfiguration.dockerCliPath) {

  /**
   * Runs docker with the arguments and gives, once it ends, the exit code and the standard output.
   */
  fun execAsyncWithResult(
    cmdArgs: List<String>,
    envVars: Map<String, String>,
    onStdError: (String) -> Unit,
    onStdOut: (String) -> Unit,
    workDir: String?,
    withBuildKit: Boolean,
  ): AsyncCliProcess<ProcessResult> {
    // Appended on the stdout reader thread and copied on the await thread.
    val stdOut = Collections.synchronizedList(ArrayList<String>())
    // Set by the exit thread; await reads it only after joining that thread.
    var exitCode = -1
    val env = LinkedHashMap(envVars)
    // Set last, so the connection's URL wins over DOCKER_HOST in envVars.
    env["DOCKER_HOST"] = serverConfiguration.apiUrl
    if (withBuildKit) env["DOCKER_BUILDKIT"] = "1"
    // The variables are added to this process's environment; the process gets no input.
    val process = execAsync(cmdArgs, env, onStdError, { stdOut.add(it); onStdOut(it) }, { exitCode = it }, workDir, null, true)
    return object : AsyncCliProcess<ProcessResult> {
      override fun await(): ProcessResult {
        process.await()
        // A copy, so the result does not change with the list.
        return ProcessResult(exitCode, ArrayList(stdOut))
      }

      override fun cancel() = process.cancel()

      override fun toString() = process.toString()
    }
  }

  /**
   * Builds images with BuildKit.
   */
  class WithBuildKit(serverConfiguration: DockerCloudConfiguration) : DockerCliExecutor(serverConfiguration)
}
