/*
 * Base for a single tab in a deployment details view. It copies the manager's content manager,
 * project and deployment when constructed. Subclasses create and cache their Content, and can
 * override the show, refresh and dispose hooks, which do nothing by default.
 */
package com.intellij.docker.view.details

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager

abstract class DockerDetailsTab(protected val tabManager: ITabManager, val preferredPosition: Int? = null) {

  protected val contentManager = tabManager.contentManager
  protected val project = tabManager.project
  protected val deployment = tabManager.deployment

  /**
   * Create content, add it to the [ContentManager] and return it
   */
  abstract fun createContent(): Content?

  abstract fun getContent(): Content?

  open fun aboutToShow() = Unit

  open fun refreshTab(selected: Boolean) = Unit

  open fun disposeTab() = Unit

  /**
   * Returns false while no content has been created yet.
   */
  fun isContentSelected() = getContent()?.let { contentManager.isSelected(it) } ?: false

  /**
   * The identity hash tells apart tab instances that share a deployment.
   */
  override fun toString(): String = "${javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(this))}" +
                                    ":${deployment.presentableName} {${deployment.runtime}}"

  /**
   * Null when the deployment has no runtime yet or its runtime is of another type.
   */
  protected val runtimeImpl: DockerApplicationRuntime?
    get() = deployment.runtime as? DockerApplicationRuntime

}
