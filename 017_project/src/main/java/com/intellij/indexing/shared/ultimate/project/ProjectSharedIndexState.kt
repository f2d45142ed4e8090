/*
 * Project service that stores the items in sharedIndexes.xml and guards state reads and reloads
 * with one lock. Loads that arrive after initializeComponent also trigger a rescan.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.download.SharedIndexDownloadService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

@State(name = "ProjectSharedIndexes", storages = [Storage("sharedIndexes.xml")])
class ProjectSharedIndexState(val project: Project) : SimplePersistentStateComponent<ProjectSharedIndexInfo>(ProjectSharedIndexInfo()) {
  private val lock = ReentrantLock()

  fun projectConfig() = lock.withLock {
    state.projectConfig()
  }

  private var isComponentInitialized = false
  override fun loadState(state: ProjectSharedIndexInfo) {
    lock.withLock {
      super.loadState(state)
    }
    // Loads before initializeComponent only store state. Later loads ask the download service to
    // rescan this project, and only if that service already exists, since getServiceIfCreated
    // never creates it.
    if (isComponentInitialized) {
      ApplicationManager.getApplication().getServiceIfCreated(SharedIndexDownloadService::class.java)?.rescanNow(this.project)
    }
  }

  override fun initializeComponent() {
    super.initializeComponent()
    isComponentInitialized = true
  }
}
