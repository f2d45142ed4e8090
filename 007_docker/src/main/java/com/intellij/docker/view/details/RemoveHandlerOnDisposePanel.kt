package com.intellij.docker.view.details

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * Shows a logging handler's component; disposing the panel disposes the handler.
 */
class RemoveHandlerOnDisposePanel(private val loggingHandler: LoggingHandlerBase) : JPanel(BorderLayout()), Disposable {
  init {
    add(loggingHandler.component, BorderLayout.CENTER)
  }

  override fun dispose() {
    // The panel owns the handler: disposing the panel disposes the handler with it.
    Disposer.dispose(loggingHandler)
  }
}
