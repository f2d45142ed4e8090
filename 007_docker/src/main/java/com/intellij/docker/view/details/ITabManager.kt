package com.intellij.docker.view.details

import com.intellij.openapi.project.Project
import com.intellij.remoteServer.runtime.Deployment
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager

/**
 * The tabs of one deployment's details pane, in the order they are shown.
 */
interface ITabManager {
  val project: Project
  val deployment: Deployment
  val contentManager: ContentManager
  /**
   * The order of this list is the order the tabs are shown in, and insertTabContent places content
   * by it.
   */
  val tabs: List<DockerDetailsTab>

  /**
   * Puts the tab's content among the contents, after those of the tabs before it.
   */
  fun insertTabContent(tab: DockerDetailsTab, content: Content)

  fun addTab(tab: DockerDetailsTab)

  /**
   * Matches by display name; null when no tab has it.
   */
  fun findTab(tabDisplayName: String): DockerDetailsTab?

  fun findTab(condition: (DockerDetailsTab) -> Boolean): DockerDetailsTab?
}
