package com.intellij.docker.agent.cli.communicator

/**
 * How a CLI process ended: its exit code and its standard output, in the chunks it arrived in.
 */
data class ProcessResult(val exitCode: Int, val stdOut: List<String>)
