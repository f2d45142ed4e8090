/*
 * Supplies the details view for a compose deployment. Once the deployment runtime is available, it
 * adds a single non-closeable log tab. While that tab builds its content, it attaches the deploy
 * log pipe of a deploying runtime if one exists.
 */
package com.intellij.docker.view.details

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerDeployingDeploymentRuntime
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.runtime.Deployment
import com.intellij.ui.content.Content

class DockerComposeDetails(project: Project, deployment: Deployment) : DockerDeploymentDetailsBase(project, deployment) {
  override fun onDeploymentRuntimeAvailable(tabManager: TabManagerImpl) = with(tabManager) {
    addTab(DockerComposeLogTab(this))
  }

  private class DockerComposeLogTab(tabManager: ITabManager) :
    DockerLoggingHandlerTab.Piped(
      tabManager,
      DockerBundle.message("DockerComposeDetails.ComposeDeployLogTab.title"),
      false
    ) {
    override fun createContent(): Content {
      val content = super.createContent()
      val runtime = tabManager.deployment.runtime as? DockerDeployingDeploymentRuntime
      val pipe = runtime?.deployLogPipe
      // With any other runtime type or a null pipe, the content is returned with nothing attached.
      if (pipe != null) {
        attachPipe(pipe)
      }
      return content
    }
  }
}
