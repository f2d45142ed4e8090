/*
 * Defines a closeable tab that feeds its output from an attach to the container. The caller
 * supplies the tab's position and whether focus moves when the pipe changes.
 */
package com.intellij.docker.view.details

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import java.util.concurrent.CompletableFuture

@Suppress("unused")
class DockerAttachToContainerTab @JvmOverloads constructor(manager: ITabManager, preferredPosition: Int, makeFocusOnPipeChanged: Boolean = true) :
  DockerLoggingHandlerTab.Piped.SelfSufficient<DockerTerminalPipe>(
    tabManager = manager,
    title = DockerBundle.message("AttachedConsoleTab.name"),
    closeable = true,
    preferredPosition = preferredPosition,
    makeFocusOnPipeChanged = makeFocusOnPipeChanged
  ) {

  /**
   * Returns null when no runtimeImpl is present, so no attach is started.
   */
  override fun producePipe(): CompletableFuture<DockerTerminalPipe>? = runtimeImpl?.attach()
}
