/*
 * Builds the details view for one container deployment by registering tabs with the tab manager
 * once the deployment runtime is available. Log and console tabs are added first. The tabs after
 * them each wrap a runtime editor built from the container inspection, and every editor reports
 * saves through onEditorSave. The help topic string is passed to the base class at construction.
 */
package com.intellij.docker.view.details

import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerAgentContainerInspection
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerDeployingDeploymentRuntime
import com.intellij.docker.view.DockerEnvVarsRuntimeEditor
import com.intellij.docker.view.DockerPortBindingRuntimeEditor
import com.intellij.docker.view.DockerPropertiesRuntimeEditor
import com.intellij.docker.view.DockerRuntimeEditorBase
import com.intellij.docker.view.DockerVolumeBindingsRuntimeEditor
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.runtime.Deployment

class DockerContainerDetails(project: Project, deployment: Deployment) :
  DockerDeploymentDetailsBase(project, deployment, "Docker.interacting-with-containers") {

  override fun onDeploymentRuntimeAvailable(tabManager: TabManagerImpl) = with(tabManager) {
    val runtimeImpl = this.deployment.runtime as? DockerDeployingDeploymentRuntime

    // The log tab keeps makeFocusOnPipeChanged only when no attached console will be added. For
    // example, a deploying runtime with isAttachToContainerNeeded true passes false here, so only
    // the console tab added at position 2 keeps the flag true.
    addTab(DockerContainerLogTab(this, runtimeImpl == null || !runtimeImpl.isAttachToContainerNeeded))
    // A null runtimeImpl means the runtime is not a deploying one, so only the log tab and the
    // editor tabs below are added.
    if (runtimeImpl != null) {
      // deploying runtime, add build log and attached console tabs
      addTab(DockerBuildLogTab(this))
      if (runtimeImpl.isAttachToContainerNeeded) {
        addTab(DockerAttachToContainerTab(this, 2))
      }
    }

    addTab(ContainerPropertiesTab(this))
    addTab(ContainerEnvVarsTab(this))
    addTab(ContainerPortsTab(this))
    addTab(ContainerVolumesTab(this))
    addTab(ContainerBrowserTab(this))
  }

  private class ContainerEnvVarsTab(tabManager: ITabManager) :
    RuntimeEditorTab(tabManager, DockerBundle.message("DockerEnvVarsRuntimeEditor.name")) {
    override fun createEditorNow(inspection: DockerAgentContainerInspection): DockerRuntimeEditorBase {
      // All four editor tabs share a precondition: the inspection must be a
      // DockerAgentContainerConfig, because this unchecked cast throws ClassCastException for any
      // other type.
      val config = inspection as DockerAgentContainerConfig
      return DockerEnvVarsRuntimeEditor(config) { onEditorSave(it) }
    }
  }

  internal class ContainerPropertiesTab(tabManager: ITabManager) :
    RuntimeEditorTab(tabManager, DockerBundle.message("DockerPropertiesRuntimeEditor.name")) {
    override fun createEditorNow(inspection: DockerAgentContainerInspection): DockerRuntimeEditorBase {
      val config = inspection as DockerAgentContainerConfig
      // Requires runtimeImpl to be non-null when the editor is created, because the !! throws
      // NullPointerException otherwise.
      return DockerPropertiesRuntimeEditor(config, runtimeImpl!!) { onEditorSave(it) }
    }
  }

  private class ContainerPortsTab(tabManager: ITabManager) :
    RuntimeEditorTab(tabManager, DockerBundle.message("DockerPortBindingRuntimeEditor.name")) {
    override fun createEditorNow(inspection: DockerAgentContainerInspection): DockerRuntimeEditorBase {
      val config = inspection as DockerAgentContainerConfig
      return DockerPortBindingRuntimeEditor(config) { onEditorSave(it) }
    }
  }

  private class ContainerVolumesTab(tabManager: ITabManager) :
    RuntimeEditorTab(tabManager, DockerBundle.message("DockerVolumeBindingsRuntimeEditor.name")) {
    override fun createEditorNow(inspection: DockerAgentContainerInspection): DockerRuntimeEditorBase {
      val config = inspection as DockerAgentContainerConfig
      // The volume bindings editor also receives the server from the deployment's connection.
      return DockerVolumeBindingsRuntimeEditor(config, { onEditorSave(it) }, deployment.connection.server)
    }
  }

  companion object {
    private const val HELP_TOPIC = "Docker.interacting-with-containers"
  }
}
