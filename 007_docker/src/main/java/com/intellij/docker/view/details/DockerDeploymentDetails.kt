package com.intellij.docker.view.details

import javax.swing.JComponent

/**
 * The details pane the services view shows for a selected Docker deployment.
 */
interface DockerDeploymentDetails {
  /**
   * Returns the tab manager, creating it if needed.
   */
  fun forceCreateTabManager(): TabManagerImpl

  fun show(): JComponent

  fun update()

  fun disposeDetails()

  fun isDisposed(): Boolean

  fun selectTab(tabName: String)
}
