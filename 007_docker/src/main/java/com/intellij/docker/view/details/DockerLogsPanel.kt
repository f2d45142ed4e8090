package com.intellij.docker.view.details

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * The container log view: the current logging handler's component, with a toolbar.
 */
class DockerLogsPanel {
  val mainPanel = JPanel(BorderLayout())
  val toolbarActions: ActionGroup = DefaultActionGroup()
  private var myLoggingHandler: LoggingHandlerBase? = null

  /**
   * Shows the handler; false when it is shown already.
   */
  fun setLoggingHandler(loggingHandler: LoggingHandlerBase): Boolean {
    // Identity check: passing the handler already shown leaves the panel untouched.
    if (myLoggingHandler === loggingHandler) return false
    myLoggingHandler = loggingHandler
    mainPanel.removeAll()
    mainPanel.add(loggingHandler.component, BorderLayout.CENTER)
    // Revalidates after swapping children, so the layout takes in the new component.
    mainPanel.revalidate()
    return true
  }
}
