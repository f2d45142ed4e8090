package com.intellij.docker.runtimes

/**
 * Runtime of a deployment that failed, with the reason.
 */
abstract class DockerFailedDeploymentRuntime(applicationName: String, context: DockerRuntimeContext) :
  DockerDeploymentRuntimeBase(applicationName, context) {
  /**
   * Text shown for the failure; subclasses must supply it.
   */
  abstract val errorMessage: String
}
