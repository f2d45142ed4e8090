package com.intellij.docker.agent.progress

import java.util.concurrent.CompletableFuture

/**
 * Builds the image of a deployment in place of the agent's own build, e.g. through the Docker CLI.
 */
interface DockerImageBuilder {
  val ttySink: TtySink

  fun build(): CompletableFuture<DockerImageBuilderResult>

  fun terminate()
}

/**
 * The built image's short id and tag; either is null when the build output did not name it.
 */
data class DockerImageBuilderResult(val id: String?, val tag: String?)
