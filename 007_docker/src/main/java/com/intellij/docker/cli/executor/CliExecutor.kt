package com.intellij.docker.cli.executor

import com.intellij.docker.agent.cli.communicator.AsyncCliProcess
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import kotlin.concurrent.thread

/**
 * Runs a command-line tool as a process, handing its output on as it comes, in chunks.
 */
open class CliExecutor(val exePath: String) {

  /**
   * Starts [exePath] with the arguments; [onExit] gets the exit code. [stdin], when given, is written
   * to the process's input. With [inheritEnvironment] the variables are added to this process's
   * environment, otherwise they are the whole environment.
   */
  fun execAsync(
    args: List<String>,
    envs: Map<String, String>,
    onStdErr: (String) -> Unit,
    onStdOut: (String) -> Unit,
    onExit: (Int) -> Unit,
    workDir: String?,
    stdin: String?,
    inheritEnvironment: Boolean,
  ): AsyncCliProcess<Unit> {
    val process = RunningProcess(listOf(exePath) + args, envs, workDir, stdin, inheritEnvironment, onStdErr, onStdOut)
    return object : AsyncCliProcess<Unit> {
      private val exitHandled = thread(name = "exit of $exePath") { onExit(process.waitForExit()) }

      override fun await() {
        exitHandled.join()
      }

      override fun cancel() = process.destroy()

      override fun toString() = process.commandLine
    }
  }

  /**
   * A started process whose output is read on two threads; [waitForExit] returns once the process
   * ended and all its output was handed on.
   */
  internal class RunningProcess(
    command: List<String>,
    envs: Map<String, String>,
    workDir: String?,
    stdin: String?,
    inheritEnvironment: Boolean,
    onStdErr: (String) -> Unit,
    onStdOut: (String) -> Unit,
  ) {
    val commandLine: String = command.joinToString(" ")
    private val process: Process
    private val readers: List<Thread>

    init {
      val builder = ProcessBuilder(command)
      if (!inheritEnvironment) builder.environment().clear()
      builder.environment().putAll(envs)
      workDir?.let { builder.directory(File(it)) }
      process = builder.start()
      readers = listOf(pump(process.inputStream, onStdOut), pump(process.errorStream, onStdErr))
      process.outputStream.use { input -> stdin?.let { input.write(it.toByteArray(StandardCharsets.UTF_8)) } }
    }

    fun waitForExit(): Int {
      val code = process.waitFor()
      readers.forEach { it.join() }
      return code
    }

    fun destroy() {
      process.destroy()
    }

    private fun pump(stream: InputStream, consumer: (String) -> Unit) = thread(isDaemon = true) {
      InputStreamReader(stream, StandardCharsets.UTF_8).use { reader ->
        val buffer = CharArray(8192)
        while (true) {
          val n = reader.read(buffer)
          if (n < 0) break
          if (n > 0) consumer(String(buffer, 0, n))
        }
      }
    }
  }
}
