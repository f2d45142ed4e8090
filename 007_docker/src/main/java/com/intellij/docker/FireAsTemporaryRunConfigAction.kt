/*
 * An editor action that creates a run configuration from the given source, type and optional
 * server and runs it at once, with no edit dialog. Subclasses can adjust it first, and it is
 * recorded with the helper. A configuration that does not wrap as Docker is still run: customize
 * gets null and nothing is recorded.
 */
package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer

open class FireAsTemporaryRunConfigAction(
  helper: DockerRunConfigurationCreator,
  private val mySourceFile: VirtualFile,
  private val mySourceType: DockerSingletonDeploymentSourceType,
  private val myDocker: RemoteServer<DockerCloudConfiguration>?
) : RunConfigActionBase(helper) {
init {
    // The server name fills the message and is null when no server was given.
    templatePresentation.setText(DockerBundle.messagePointer("DockerRunLineMarkerProviderBase.RunAsTemporaryRunConfig.text", myDocker?.name))
  }

  override fun execute() {
    val settings: RunnerAndConfigurationSettings = getHelper().createConfiguration(mySourceType, mySourceFile, myDocker)
    val runConfig: RunnerAndConfigurationSettings = settings
    val runConfigWrapper = DockerRunConfig.Wrapper.wrapIfDocker(runConfig)

    customize(runConfigWrapper)
    remember(runConfigWrapper)
    getHelper().executeConfiguration(runConfig)
  }

  protected open fun customize(runConfigWrapper: DockerRunConfig.Wrapper?) {}

  /**
   * Only a Docker wrapper that has settings is recorded; execution goes ahead either way.
   */
  private fun remember(runConfigWrapper: DockerRunConfig.Wrapper?) {
    if (runConfigWrapper != null) {
      val settings: RunnerAndConfigurationSettings? = runConfigWrapper.getSettings()
      if (settings != null) {
        getHelper().rememberConfiguration(settings)
      }
    }
  }

  protected fun getMySourceFile(): VirtualFile{
    return mySourceFile
  }
}
