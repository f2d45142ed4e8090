/*
 * Details view for an image deployment. Once its runtime is available, a build-log tab is added
 * only while the runtime is still deploying, and an image properties tab is always added after it.
 * The properties tab builds its editor-backed content once and then reuses it.
 */
package com.intellij.docker.view.details

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerDeployingDeploymentRuntime
import com.intellij.docker.view.DockerPropertiesRuntimeEditor
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.runtime.Deployment
import com.intellij.ui.content.Content

class DockerImageDetails(project: Project, deployment: Deployment) : DockerDeploymentDetailsBase(project, deployment) {

  override fun onDeploymentRuntimeAvailable(tabManager: TabManagerImpl) {
    // The runtime is checked only once, when tabs are first set up, so a deployment that finishes
    // later still keeps its build-log tab.
    when (tabManager.deployment.runtime) {
      is DockerDeployingDeploymentRuntime -> tabManager.addTab(DockerBuildLogTab(tabManager))
    }
    tabManager.addTab(ImagePropertiesTab(tabManager))
  }

  private class ImagePropertiesTab(tabManager: ITabManager) : DockerDetailsTab(tabManager) {

    private var myContent: Content? = null

    override fun createContent(): Content? {
      // If the runtime is missing, myContent stays null and the next call tries again.
      if (myContent == null) {
        myContent = doCreateContent(deployment.runtime as? DockerApplicationRuntime)
      }
      return myContent
    }

    override fun getContent(): Content? = myContent

    private fun doCreateContent(runtime: DockerApplicationRuntime?): Content? {
      if (runtime == null) {
        return null
      }
      // The editor is built from the runtime alone, with both other arguments null.
      val imagePropertiesEditor = DockerPropertiesRuntimeEditor(null, runtime, null)
      val imagePropertiesContent =
        contentManager.factory.createContent(imagePropertiesEditor.mainPanel, imagePropertiesEditor.name, true)
      // The tab cannot be closed by the user, so the properties view stays in the content manager.
      imagePropertiesContent.isCloseable = false
      contentManager.addContent(imagePropertiesContent)
      return imagePropertiesContent
    }

  }

}
