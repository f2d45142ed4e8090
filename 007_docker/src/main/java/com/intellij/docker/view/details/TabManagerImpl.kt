/*
 * Keeps an ordered list of Docker details tabs alongside a tabbed ContentManager. The list order
 * decides where each tab's content is inserted among the tabs already attached. A listener calls
 * aboutToShow when content is selected, and disposes a tab when its content is removed. Tab bodies
 * are created lazily, in aboutToShow or refreshTabs, and disposeTabs tears down every tab and then
 * the manager.
 */
package com.intellij.docker.view.details

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.runtime.Deployment
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.ui.content.TabbedPaneContentUI
import com.intellij.ui.content.impl.ContentManagerImpl
import com.intellij.util.concurrency.annotations.RequiresEdt
import javax.swing.JTabbedPane

class TabManagerImpl(override val project: Project, override val deployment: Deployment) : ITabManager {

  /**
   * Owns every Content placed by this class; lookups below only count content whose manager is
   * this instance.
   */
  override val contentManager: ContentManager = MyContentManager(project)

  private val mutableTabs = mutableListOf<DockerDetailsTab>()

  override val tabs: List<DockerDetailsTab>
    get() = mutableTabs.toList()

  init {
    contentManager.addContentManagerListener(object : ContentManagerListener {
      // Only selections that add content trigger aboutToShow, so deselection events are ignored.
      override fun selectionChanged(event: ContentManagerEvent) {
        if (event.operation == ContentManagerEvent.ContentOperation.add) {
          val tabForContent = findTabForContent(event.content)
          if (tabForContent != null) {
            tabForContent.aboutToShow()
          }
        }
      }

      override fun contentRemoved(event: ContentManagerEvent) {
        val content = event.content
        // Content that is already disposed is skipped, so its tab is not disposed a second time
        // here.
        if (Disposer.isDisposed(content)) return
        val tab = findTabForContent(content)
        if (tab != null) {
          tab.disposeTab()
          // A non-closeable tab is disposed but stays in the list, so its order is kept for later
          // insertion.
          if (event.content.isCloseable) {
            mutableTabs.remove(tab)
          }
        }
      }
    })
  }

  private class MyContentManager(project: Project) : ContentManagerImpl(TabbedPaneContentUI(JTabbedPane.TOP), true, project) {
    /**
     * Stops a close-all action from emptying the tab pane.
     */
    override fun canCloseAllContents(): Boolean = false

  }

  /**
   * Returns this instance for chaining; the provider answers only the help-ID key and returns null
   * for all others.
   */
  fun withHelpTopicId(topicId: String) = apply {
    DataManager.registerDataProvider(contentManager.component, object : DataProvider {
      override fun getData(dataId: String): Any? = if (PlatformCoreDataKeys.HELP_ID.`is`(dataId)) topicId else null
    })
  }

  @RequiresEdt
  override fun insertTabContent(tab: DockerDetailsTab, content: Content) {
    // Places the content just after the nearest earlier tab whose content is already attached.
    contentManager.addContent(content, findDefaultContentIndex(tab))
  }

  override fun addTab(tab: DockerDetailsTab) = synchronized(mutableTabs) {
    // Example: with 2 tabs, a preferred position of 5 appends at index 2 and -3 inserts at index
    // 0.
    if (tab.preferredPosition != null) {
      // clamp the preferred position into the current list bounds
      val actualPosition = when {
        tab.preferredPosition!! < 0 -> 0
        tab.preferredPosition!! > mutableTabs.size -> mutableTabs.size
        else -> tab.preferredPosition!!
      }
      mutableTabs.add(actualPosition, tab)
    }
    else {
      mutableTabs.add(tab)
    }
    Unit
  }

  //TODO it is not thread-safe
  override fun findTab(tabDisplayName: String): DockerDetailsTab? = mutableTabs.find { it.getContent() === contentByDisplayName(tabDisplayName) }

  override fun findTab(condition: (DockerDetailsTab) -> Boolean): DockerDetailsTab? {
    return mutableTabs.find(condition)
  }

  @RequiresEdt
  fun aboutToShow() {
    val tabToShow = contentManager.selectedContent
    // If nothing is selected, all tab contents are created and the first attached one is selected.
    if (tabToShow == null) {
      mutableTabs.forEach(DockerDetailsTab::createContent)
      val selectedTab = findFirstReadyTab()
      if (selectedTab != null) {
        selectedTab.aboutToShow()
        // The non-null assertion holds because findFirstReadyTab only returns tabs whose content
        // belongs to this manager.
        contentManager.setSelectedContent(selectedTab.getContent()!!)
      }
    }
    else {
      val tab = findTabForContent(tabToShow)
      tab?.aboutToShow()
    }
  }

  @RequiresEdt
  fun refreshTabs() {
    synchronized(mutableTabs) {
      mutableTabs.forEach {
        // Creates missing content first, so each tab can refresh with its current selection state.
        if (it.getContent() == null) it.createContent()
        it.refreshTab(it.isContentSelected())
      }
    }
  }

  @RequiresEdt
  fun selectDetailsTab(tabDisplayName: String) {
    val content = contentByDisplayName(tabDisplayName)
    content?.manager?.setSelectedContent(content, true)
  }

  private fun contentByDisplayName(displayName: String): Content? =
    mutableTabs.mapNotNull { it.getContent() }
      .filter { con -> con.manager == contentManager }
      .find { con -> con.displayName == displayName }

  private fun findDefaultContentIndex(tab: DockerDetailsTab): Int {
    val leftAnchor = findLeftAnchorContent(tab)
    // With no attached earlier tab, the index is -1 + 1 = 0. Example: if tab A is attached at
    // index 0 and B follows A in the list, B goes to index 1.
    val anchorIndex = if (leftAnchor != null) contentManager.getIndexOfContent(leftAnchor) else -1
    return anchorIndex + 1
  }

  private fun findLeftAnchorContent(tab: DockerDetailsTab): Content? {
    var lastTab: Content? = null
    for (nextTab in mutableTabs) {
      if (nextTab == tab) break
      val content = nextTab.getContent()
      if (content?.manager == contentManager) {
        lastTab = content
      }
    }
    return lastTab
  }

  private fun findFirstReadyTab(): DockerDetailsTab? =
    mutableTabs.find { tab -> tab.getContent()?.manager == contentManager }

  private fun findTabForContent(content: Content): DockerDetailsTab? = mutableTabs.find { tab -> tab.getContent() == content }

  fun disposeTabs() {
    for (tab in mutableTabs) {
      tab.disposeTab()
    }
    // The list is cleared before the manager is disposed, so removal events raised during disposal
    // match no tab.
    mutableTabs.clear()
    Disposer.dispose(contentManager)
  }
}
