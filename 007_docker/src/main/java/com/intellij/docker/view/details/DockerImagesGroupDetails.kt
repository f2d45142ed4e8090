/*
 * Details view for an images group, with a single image-pull tab. The help topic is passed to the
 * base, which attaches it to the tab manager. The tab wraps an ImagePullPanel and creates its
 * content at most once until disposal. Disposal stops the panel's terminal and clears the cached
 * references.
 */
package com.intellij.docker.view.details

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.runtime.Deployment
import com.intellij.ui.content.Content
import org.jetbrains.annotations.Nls

class DockerImagesGroupDetails(project: Project,
                               deployment: Deployment,
                               private val groupRuntime: DockerGroupRuntime.ImagesGroup) : DockerDeploymentDetailsBase(project,
                                                                                                                       deployment,
                                                                                                                       HELP_TOPIC) {

  override fun onDeploymentRuntimeAvailable(tabManager: TabManagerImpl) {
    tabManager.addTab(ImagePullTab(tabManager, groupRuntime))
  }

  internal class ImagePullTab(
    tabManager: ITabManager,
    private val imagesGroup: DockerGroupRuntime.ImagesGroup
  ) : DockerDetailsTab(tabManager) {

    private var myContent: Content? = null
    private var myPanel: ImagePullPanel? = null


    /**
     * Returns the cached content if there is one. Otherwise it builds new content and stores it
     * for later calls.
     */
    override fun createContent(): Content = myContent ?: doCreateContent().also { myContent = it }

    override fun getContent(): Content? = myContent

    private fun doCreateContent(): Content {
      val imagePullPanel = ImagePullPanel(project, imagesGroup)
      myPanel = imagePullPanel
      val content =
        contentManager.factory.createContent(imagePullPanel.mainPanel, IMAGES_CONSOLE_TAB, true)
      content.isCloseable = false
      // Focus goes to the panel's main component whenever the tab gets focus.
      content.setPreferredFocusedComponent { imagePullPanel.mainPanel }
      // Placement is left to the tab manager rather than calling addContent directly.
      this.tabManager.insertTabContent(this, content)
      return content
    }

    /**
     * Clearing myContent and myPanel means a later createContent builds a new panel and terminal.
     */
    override fun disposeTab() {
      myPanel?.disposeTerminal()
      myPanel = null
      myContent = null
      super.disposeTab()
    }

  }

  companion object {
    const val HELP_TOPIC = "docker.images.console"

    @Nls
    @JvmField
    val IMAGES_CONSOLE_TAB: String = DockerBundle.message("DockerImageGroupDetails.ImagePullTab.title")
  }

}
