/*
 * Makes the tab's content once, with an empty placeholder panel inserted in tab order, then puts
 * the editor's panel in its place when inspection completes. Subclasses build the editor and can
 * pass its saves to onEditorSave to update the container.
 */
package com.intellij.docker.view.details

import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.settings.DockerAgentContainerInspection
import com.intellij.docker.view.DockerRuntimeEditorBase
import com.intellij.ui.content.Content
import org.jetbrains.annotations.Nls
import javax.swing.JPanel

/**
 * A tab showing an editor of the container's settings; the editor is made once the container has
 * been inspected, and saving it updates the container.
 */
abstract class RuntimeEditorTab(tabManager: ITabManager, @Nls private val tabName: String) : DockerDetailsTab(tabManager) {
  private var myContent: Content? = null

  abstract fun createEditorNow(inspection: DockerAgentContainerInspection): DockerRuntimeEditorBase

  override fun createContent(): Content? {
    myContent?.let { return it }
    // Without a runtime no content is made, and a later call tries again.
    val runtime = runtimeImpl ?: return null
    val content = contentManager.factory.createContent(JPanel(), tabName, false)
    content.isCloseable = false
    tabManager.insertTabContent(this, content)
    myContent = content
    // A null inspection leaves the placeholder in place.
    runtime.promiseInspect().thenAccept { inspection ->
      if (inspection != null) content.setComponent(createEditorNow(inspection).mainPanel)
    }
    return content
  }

  override fun getContent(): Content? = myContent

  protected fun onEditorSave(config: DockerAgentContainerConfig) {
    // Does nothing when there is no runtime.
    runtimeImpl?.updateContainer(config)
  }

  override fun disposeTab() {
    myContent = null
  }
}
