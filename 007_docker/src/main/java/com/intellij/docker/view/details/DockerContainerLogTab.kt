/*
 * Shows a container's log in a DockerLogsPanel, fed by a console pipe obtained from showLog on the
 * runtime. createContent builds the panel, and later refreshes swap its logging handler. Because
 * of this order, doRefreshContent does nothing until createContent has run.
 */
package com.intellij.docker.view.details

import com.intellij.docker.agent.terminal.pipe.DockerConsolePipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase
import com.intellij.ui.content.Content
import java.util.concurrent.CompletableFuture

class DockerContainerLogTab(tabManager: ITabManager, makeFocusOnPipeChanged: Boolean = true) :
  DockerLoggingHandlerTab.Piped.SelfSufficient<DockerConsolePipe>(
    tabManager = tabManager,
    title = DockerBundle.message("ContainerLogTab.title"),
    closeable = false,
    makeFocusOnPipeChanged = makeFocusOnPipeChanged,
  ) {
  private var myLogsPanel: DockerLogsPanel? = null

  override fun createContent(): Content {
    val logsPanel = DockerLogsPanel()
    myLogsPanel = logsPanel
    val mainPanel = logsPanel.mainPanel
    val content = doCreateContent(mainPanel)
    myContent = content
    return content
  }

  override fun doRefreshContent(content: Content, newLoggingHandler: LoggingHandlerBase) {
    // This check runs only when JVM assertions are enabled.
    assert(!Disposer.isDisposed(newLoggingHandler))
    val logsPanel = myLogsPanel ?: return

    val handlerChanged = logsPanel.setLoggingHandler(newLoggingHandler)

    // The content is rebound to the new handler and its toolbar actions are reset only when
    // setLoggingHandler returns true. Otherwise the existing toolbar stays in place.
    if (handlerChanged) {
      val myContent = this.getContent()
      if (myContent != null) {
        myContent.attachLoggingHandler(newLoggingHandler)
        myContent.setActions(logsPanel.toolbarActions, "DockerLogsPanel#Toolbar", newLoggingHandler.component)
      }
    }
  }

  override fun producePipe(): CompletableFuture<DockerConsolePipe>? = runtimeImpl?.showLog()
}
