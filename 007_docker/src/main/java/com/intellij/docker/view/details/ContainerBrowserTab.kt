/*
 * Makes the Files tab once: an empty read-only text area is inserted in tab order right away and
 * filled when the exec output arrives. Later calls return the same content until disposeTab clears
 * it.
 */
package com.intellij.docker.view.details

import com.intellij.ui.content.Content
import javax.swing.JTextArea

/**
 * A tab listing the files at the root of the container ("ls -la /").
 */
internal class ContainerBrowserTab(tabManager: ITabManager) : DockerDetailsTab(tabManager) {
  private var myContent: Content? = null

  override fun createContent(): Content? {
    myContent?.let { return it }
    val runtime = runtimeImpl ?: return null
    val text = JTextArea()
    text.isEditable = false
    val content = contentManager.factory.createContent(text, "Files", false)
    content.isCloseable = false
    tabManager.insertTabContent(this, content)
    myContent = content
    // Null output leaves the area empty; bytes are decoded as UTF-8.
    runtime.captureExecOutput(arrayOf("ls", "-la", "/"), true).thenAccept { bytes ->
      if (bytes != null) text.text = String(bytes, Charsets.UTF_8)
    }
    return content
  }

  override fun getContent(): Content? = myContent

  override fun disposeTab() {
    myContent = null
  }
}
