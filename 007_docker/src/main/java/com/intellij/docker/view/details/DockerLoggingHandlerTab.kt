/*
 * Shows a Docker log console or terminal as a tab Content created through the tab manager.
 * attachLoggingHandler sets the current handler, and refreshTab swaps the Content's component only
 * when the handler stored on the Content under ADDITIONAL_LOG_KEY is a different object. Piped
 * turns a terminal or console pipe into a matching handler and routes the pipe's communicator
 * calls into it. SelfSufficient produces its own pipe on refresh, guarded by container id,
 * deployment status and a pending future, and attaches a new pipe whenever the previous one is
 * closed.
 */
package com.intellij.docker.view.details

import com.intellij.docker.DockerDeploymentStatus
import com.intellij.docker.DockerPluginDisposable
import com.intellij.docker.agent.terminal.communicator.ConsoleCommunicator
import com.intellij.docker.agent.terminal.communicator.TerminalCommunicator
import com.intellij.docker.agent.terminal.pipe.DockerBasePipe
import com.intellij.docker.agent.terminal.pipe.DockerConsolePipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.remoteServer.impl.runtime.log.CloudTerminalProvider
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerImpl
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus
import com.intellij.ui.content.Content
import java.util.concurrent.CompletableFuture
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.annotations.Nls

/**
 * A details tab backed by a logging handler; closeable sets whether the created Content can be
 * closed by the user.
 */
open class DockerLoggingHandlerTab @JvmOverloads constructor(
  tabManager: ITabManager,
  @Nls
  val title: String,
  private val closeable: Boolean = true,
  preferredPosition: Int? = null
) : DockerDetailsTab(tabManager, preferredPosition) {

  /**
   * Null until content is created and again after disposeTab.
   */
  protected var myContent: Content? = null

  /**
   * Written from attachPipe, which SelfSufficient calls from the thread that completes the pipe
   * future.
   */
  @Volatile
  private var myLoggingHandler: LoggingHandlerBase? = null

  /**
   * The new handler is registered with the plugin disposable for the project, and the previous one
   * is disposed before being replaced.
   */
  fun attachLoggingHandler(loggingHandler: LoggingHandlerBase) {
    Disposer.register(DockerPluginDisposable.getInstance(project), loggingHandler)
    myLoggingHandler?.let { Disposer.dispose(it) }
    myLoggingHandler = loggingHandler
  }

  override fun createContent(): Content {
    // Recreating first closes and disposes the handler held by the old Content.
    if (myContent != null) disposeTab()
    return doCreateContent(JPanel()).apply {
      myContent = this
    }
  }

  /**
   * Unselected tabs are skipped, and nothing is shown until a handler has been attached; a missing
   * Content is created on demand.
   */
  override fun refreshTab(selected: Boolean) {
    if (!selected) return
    myLoggingHandler?.let {
      myContent.let { content ->
        if (content == null) createContent().apply {
          myContent = this
          refreshContentIfNeeded(this, it)
        }
        else refreshContentIfNeeded(content, it)
      }
    }
  }

  /**
   * The title doubles as the tab name, and the Content is handed to the tab manager as soon as it
   * is built.
   */
  protected fun doCreateContent(component: JComponent): Content = contentManager.factory.createContent(component, title, true).apply {
    isCloseable = closeable
    tabManager.insertTabContent(this@DockerLoggingHandlerTab, this@apply)
  }

  protected fun refreshContentIfNeeded(content: Content, loggingHandler: LoggingHandlerBase) {
    // for most of cases that's simple check and avoiding handler recreation
    content.getUserData(ADDITIONAL_LOG_KEY).let {
      // Identity check: a Content that never had a handler holds null, so it is always refreshed.
      if (it !== loggingHandler) doRefreshContent(content, loggingHandler)
    }
  }

  /**
   * Installs the new handler's panel, records the handler on the Content, and requests focus only
   * if the Content is selected in its manager.
   */
  protected open fun doRefreshContent(content: Content, newLoggingHandler: LoggingHandlerBase) {
    content.setComponent(RemoveHandlerOnDisposePanel(newLoggingHandler))
    content.attachLoggingHandler(newLoggingHandler)
    val myContentManager = content.manager
    val contentManager = if (myContentManager != null && myContentManager.isSelected(content)) myContentManager else null
    contentManager?.requestFocus(content, true)
  }

  /**
   * Closes and disposes only the handler stored on the Content.
   */
  override fun disposeTab() {
    myContent?.let {
      it.getUserData(ADDITIONAL_LOG_KEY)?.let { loggingHandler ->
        loggingHandler.close()
        Disposer.dispose(loggingHandler)
      }
    }
    myContent = null
  }

  override fun getContent() = myContent

  override fun aboutToShow() {
    refreshTab(true)
  }

  protected fun Content.attachLoggingHandler(loggingHandler: LoggingHandlerBase) {
    // The focus target is read lazily, each time focus is requested.
    setPreferredFocusedComponent { loggingHandler.preferredFocusableComponent }
    putUserData(ADDITIONAL_LOG_KEY, loggingHandler)
  }

  open class Piped : DockerLoggingHandlerTab {

    /**
     * True while no pipe has been attached, so SelfSufficient treats a missing pipe like a closed
     * one.
     */
    val isPipeClosed: Boolean
      get() = when {
        isPipeAttached -> myPipe.isClosed
        else -> true
      }

    private lateinit var myPipe: DockerBasePipe

    private val isPipeAttached: Boolean
      get() = this::myPipe.isInitialized

    @JvmOverloads
    constructor(
      tabManager: ITabManager,
      @Nls title: String,
      closeable: Boolean = true,
      preferredPosition: Int? = null
    ) : super(tabManager, title, closeable, preferredPosition)

    /**
     * The pipe is stored before its type is checked, so an unknown type throws after myPipe is
     * already set.
     */
    fun attachPipe(pipe: DockerBasePipe) {
      myPipe = pipe

      val loggingHandler: LoggingHandlerBase =
        when (pipe) {
          is DockerTerminalPipe -> {
            val terminal = CloudTerminalProvider.getInstance().createTerminal(title, project, pipe.terminalOutput, pipe.terminalInput)
            // Terminal size changes are forwarded to the pipe.
            terminal.resizeHandler = pipe.ttyResizeHandler
            // Lets the pipe close the terminal from its side.
            pipe.attachCommunicator(
              object : TerminalCommunicator {
                override fun close() {
                  terminal.close()
                }
              }
            )

            terminal
          }
          is DockerConsolePipe -> {
            val loggingHandlerColored: LoggingHandlerImpl.Colored = LoggingHandlerImpl.Colored(title, project)
            // Every console call from the pipe is forwarded unchanged to the colored handler.
            pipe.attachCommunicator(
              object : ConsoleCommunicator {
                override fun print(s: String) {
                  loggingHandlerColored.print(s)
                }

                override fun printHyperlink(url: String) {
                  loggingHandlerColored.printHyperlink(url)
                }

                override fun printHyperlink(text: String, action: Runnable) {
                  // The project passed to navigate is ignored; clicking runs the supplied action.
                  loggingHandlerColored.printHyperlink(text, object : HyperlinkInfo {
                    override fun navigate(project: Project) {
                      action.run()
                    }
                  })
                }

                override fun clear() {
                  loggingHandlerColored.clear()
                }

                override fun scrollTo(offset: Int) {
                  loggingHandlerColored.scrollTo(offset)
                }

                override fun close() {
                  loggingHandlerColored.close()
                }
              }
            )

            loggingHandlerColored
          }
          else -> throw IllegalStateException("Unknown pipe type")
        }

      attachLoggingHandler(loggingHandler)
    }

    override fun disposeTab() {
      // Closes the pipe before the handler is disposed.
      if (this::myPipe.isInitialized) myPipe.close()
      super.disposeTab()
    }

    abstract class SelfSufficient<Pipe : DockerBasePipe> : Piped {

      @Volatile
      private var myPipePromise: CompletableFuture<Pipe>? = null
      private val makeFocusOnPipeChanged: Boolean
      private val refreshWhenContainerStopped: Boolean

      @JvmOverloads
      constructor(
        tabManager: ITabManager,
        @Nls title: String,
        closeable: Boolean = true,
        preferredPosition: Int? = null,
        makeFocusOnPipeChanged: Boolean = true,
        refreshWhenContainerStopped: Boolean = false
      ) : super(tabManager, title, closeable, preferredPosition) {
        this.makeFocusOnPipeChanged = makeFocusOnPipeChanged
        this.refreshWhenContainerStopped = refreshWhenContainerStopped
      }

      /**
       * Returning null attaches nothing.
       */
      protected abstract fun producePipe(): CompletableFuture<Pipe>?

      final override fun refreshTab(selected: Boolean) {
        super.refreshTab(selected)

        // Checks run in order. For example, status DEPLOYED with no pending future and no pipe yet
        // reaches the last branch and produces a pipe. A status other than DEPLOYED with a future
        // already present stops at the second branch.
        when {
          runtimeImpl?.containerId == null -> return
          deployment.status != DeploymentStatus.DEPLOYED && myPipePromise != null -> return
          deployment.status == DockerDeploymentStatus.STOPPED.status && !refreshWhenContainerStopped -> return
          myPipePromise != null && !myPipePromise!!.isDone -> return // pipe is creating
          // On completion the pipe is attached, and the nested refresh finds it open, so it shows
          // the new handler without producing another pipe.
          isPipeClosed -> producePipe().also { myPipePromise = it }?.thenAccept { pipe ->
            attachPipe(pipe)
            // show the new pipe's content right away when requested
            if (makeFocusOnPipeChanged) refreshTab(true)
          }
        }
      }
    }
  }

  companion object {
    /**
     * Marks the handler currently shown by a Content.
     */
    private val ADDITIONAL_LOG_KEY = Key.create<LoggingHandlerBase>("ADDITIONAL_LOG")
  }
}
