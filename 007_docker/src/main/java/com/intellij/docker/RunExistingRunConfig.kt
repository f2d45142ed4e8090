package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.i18n.DockerBundle

/**
 * Action that selects and runs a Docker run configuration that already exists.
 */
class RunExistingRunConfig(
  helper: DockerRunConfigurationCreator,
  private val myRunConfig: DockerRunConfig.Wrapper
) : RunConfigActionBase(helper) {
  init {
    // The label uses the configuration's name, which is there even when the wrapper has no
    // settings.
    templatePresentation.setText(DockerBundle.messagePointer("DockerRunLineMarkerProviderBase.RunExistingRunConfig.text", myRunConfig.getConfig().name))
  }

  override fun execute() {
    // A wrapper made without settings has nothing the run manager knows to run.
    val settings = myRunConfig.getSettings() ?: return
    // Selected before running, so the configuration being run is the current one.
    getHelper().setSelectedConfiguration(settings)
    getHelper().executeConfiguration(settings)
  }
}
