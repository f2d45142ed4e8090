/*
 * An editor action that builds a new run configuration from the given source file, source type and
 * optional Docker server. It lets subclasses adjust the Docker wrapper and then opens the
 * configuration in an edit dialog from which it can be run. The constructor sets the menu text,
 * and execute runs when the base class handles the action.
 */
package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer

open class ConfigureNewRunConfig(
  helper: DockerRunConfigurationCreator,
  private val mySourceFile: VirtualFile,
  private val mySourceType: DockerSingletonDeploymentSourceType,
  private val myDocker: RemoteServer<DockerCloudConfiguration>?
) : RunConfigActionBase(helper) {
  init {
    templatePresentation.setText(DockerBundle.messagePointer("DockerRunLineMarkerProviderBase.ConfigureNewRunConfig.text"))
  }

  override fun execute() {
    val settings: RunnerAndConfigurationSettings = getHelper().createConfiguration(mySourceType, mySourceFile, myDocker)

    val runConfig: RunnerAndConfigurationSettings = settings
    val runConfigWrapper = DockerRunConfig.Wrapper.wrapIfDocker(runConfig)

    // The helper's configurations are expected to wrap as Docker ones; with assertions off, a null
    // wrapper makes the !! below throw instead.
    assert(runConfigWrapper != null) { "for " + runConfig }

    customize(runConfigWrapper!!)
    getHelper().openForEditingAndExecute(
      runConfig,
      DockerBundle.message("DockerRunLineMarkerProviderBase.ConfigureNewRunConfig.dialogTitle")
    )
  }

  protected open fun customize(runConfigWrapper: DockerRunConfig.Wrapper) {}

}
