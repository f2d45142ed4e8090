/*
 * Lazily builds one TabManagerImpl per deployment details view and delegates showing, refreshing,
 * tab selection and disposal to it. Whichever of these is called first creates the manager, which
 * starts a background poll for the deployment's runtime. Once the runtime appears, the subclass
 * hook adds tabs and a refresh is sent to the UI thread. The disposed flag is shared across
 * threads and read through isDisposed.
 */
package com.intellij.docker.view.details

import com.intellij.openapi.project.Project
import com.intellij.remoteServer.runtime.Deployment
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.UIUtil
import org.jetbrains.concurrency.AsyncPromise
import javax.swing.JComponent

abstract class DockerDeploymentDetailsBase @JvmOverloads constructor(protected val project: Project, protected val deployment: Deployment, internal val helpId: String? = null)
  : DockerDeploymentDetails {

  /**
   * Written by disposeDetails and read through isDisposed, so volatile lets a write on one thread
   * be seen on others.
   */
  @Volatile
  private var myIsDisposed = false

  /**
   * Use [forceCreateTabManager] to create a [TabManagerImpl] even if it was not materialised in another way.
   */
  private val myTabManager by lazy {
    TabManagerImpl(project, deployment).also { tabManager ->
      helpId?.let { tabManager.withHelpTopicId(it) }

      // wait until the deployment runtime is available and then create the tabs
      waitUntil({ tabManager.deployment.runtime != null },
                {
                  // Runs on the pooled executor thread, not the UI thread, so the subclass adds
                  // its tabs before any refresh happens.
                  onDeploymentRuntimeAvailable(tabManager)
                  // The refresh must run on the UI thread, so it is handed over here after the
                  // tabs exist.
                  UIUtil.invokeLaterIfNeeded { tabManager.refreshTabs() }
                }
      )
    }
  }

  protected abstract fun onDeploymentRuntimeAvailable(tabManager: TabManagerImpl)

  override fun forceCreateTabManager(): TabManagerImpl = myTabManager

  override fun show(): JComponent {
    myTabManager.aboutToShow()
    return myTabManager.contentManager.component
  }

  override fun update() = myTabManager.refreshTabs()

  override fun disposeDetails() {
    myIsDisposed = true
    // If no earlier call created the manager, reading it here creates it and starts its runtime
    // poll.
    myTabManager.disposeTabs()
  }

  override fun isDisposed() = myIsDisposed

  override fun selectTab(tabName: String) = myTabManager.selectDetailsTab(tabName)

  /**
   * The check and the follow-up action run on a pooled thread, and the caller returns at once
   * without waiting.
   */
  internal fun waitUntil(condition: () -> Boolean, thenDo: () -> Unit) {
    val promise = AsyncPromise<Unit>()

    AppExecutorUtil.getAppExecutorService().execute {
      try {
        val startTs = System.currentTimeMillis()

        // polls the condition for up to 5 seconds; thenDo runs only if it became true
        while (true) {
          if (condition.invoke()) {
            thenDo()
            break
          }
          // The runtime is checked before each time check. If it is still null after, for example,
          // 5001 ms, the loop ends and thenDo is never called, so no tabs are added.
          if (System.currentTimeMillis() - startTs > 5000) {
            break
          }
        }
      }
      catch (t: Throwable) {
        // An exception thrown by the condition or by thenDo ends the polling and is stored in the
        // promise instead of propagating.
        promise.setError(t)
        return@execute
      }
      promise.setResult(Unit)
    }
  }

}
