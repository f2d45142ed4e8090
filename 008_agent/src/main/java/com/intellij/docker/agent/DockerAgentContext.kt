package com.intellij.docker.agent

import com.github.dockerjava.api.DockerClient

/**
 * What agent-side code needs of a connection: the Docker client and the logger.
 */
class DockerAgentContext(val client: DockerClient, val logger: DockerAgentLogProvider)
