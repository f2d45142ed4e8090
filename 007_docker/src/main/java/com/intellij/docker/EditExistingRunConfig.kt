package com.intellij.docker

import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.RunnerAndConfigurationSettings

/**
 * Action that opens an existing run configuration in the edit dialog, without running it.
 */
class EditExistingRunConfig(
  helper: DockerRunConfigurationCreator,
  private val mySettings: RunnerAndConfigurationSettings
) : RunConfigActionBase(helper) {
  init {
    // The label carries the configuration's own name.
    templatePresentation.setText(DockerBundle.messagePointer("DockerRunLineMarkerProviderBase.EditExistingRunConfig.text", mySettings.name))
  }

  override fun execute() {
    // Only the edit dialog opens, titled as for a new configuration; nothing is run.
    getHelper().editConfiguration(mySettings, DockerBundle.message("DockerRunLineMarkerProviderBase.ConfigureNewRunConfig.dialogTitle"))
  }
}
