/*
 * Turns the project's stored configs into download settings, reading none for the default project.
 * It drops exact duplicates, entries whose auth id has no extension, and entries whose fallback
 * auth extension does exist. Each kept URL gets a project-scoped index id.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.download.resolveIndexDownloadAuthExtension
import com.intellij.indexing.shared.util.sha256
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project

private val LOG = logger<ProjectSharedIndexState>()

private fun readProjectSettings(project: Project): List<ProjectSharedIndexConfig> {
  return if (project.isDefault) emptyList() else project.service<ProjectSharedIndexState>().projectConfig()
}

internal fun resolvedProjectSettings(project: Project): List<ProjectSharedIndexSetting> {
  return readProjectSettings(project).distinct().mapNotNull { (url, authId, whenNoAuth, resolveCommit) ->
    if (url.isBlank()) return@mapNotNull null

    if (authId != null && resolveIndexDownloadAuthExtension(authId) == null) return@mapNotNull null
    // the setting only applies when the fallback auth extension is not available
    if (whenNoAuth != null && resolveIndexDownloadAuthExtension(whenNoAuth) != null) return@mapNotNull null

    val key = "${project.locationHash}-${sha256(url.trim().lowercase())}"
    ProjectSharedIndexSetting(url, key, authId, resolveCommit)
  }.groupBy {
    it.url
  }.map { (url, list) ->
    if (list.size != 1) {
      LOG.warn("Duplicated settings for $url")
    }
    list.first()
  }
}
