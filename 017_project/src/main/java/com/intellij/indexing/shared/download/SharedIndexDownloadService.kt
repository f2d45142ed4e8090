package com.intellij.indexing.shared.download

import com.intellij.indexing.shared.ultimate.project.ProjectSharedIndexSetting
import com.intellij.indexing.shared.ultimate.project.resolvedProjectSettings
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps, per project, the shared indexes to download as resolved from the project's settings; the
 * download from the servers is the host's.
 */
class SharedIndexDownloadService {
  /**
   * Keyed by the Project object. Each rescan replaces a project's list whole, so a reader sees the
   * old list or the new one.
   */
  private val projectIndexes = ConcurrentHashMap<Project, List<ProjectSharedIndexSetting>>()

  /** Reads the project's settings again at once, so changed download sources apply without a restart. */
  fun rescanNow(project: Project) {
    projectIndexes[project] = resolvedProjectSettings(project)
  }

  /**
   * A project that was never rescanned gives an empty list.
   */
  fun projectIndexes(project: Project): List<ProjectSharedIndexSetting> = projectIndexes[project].orEmpty()
}
