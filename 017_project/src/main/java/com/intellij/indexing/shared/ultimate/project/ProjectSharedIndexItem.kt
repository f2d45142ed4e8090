/*
 * One persisted source entry; projectConfig trims its strings into a config, and resolveCommits
 * defaults to true when unset.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.openapi.components.BaseState
import com.intellij.util.text.nullize

class ProjectSharedIndexItem : BaseState() {
  val url: String? by string()
  val auth: String? by string()
  val whenNoAuth: String? by string()
  val resolveCommits: Boolean by property(true)

  fun projectConfig(): ProjectSharedIndexConfig? {
    val url = url?.trim()?.trimEnd('/')?.nullize() ?: return null
    if (url.isBlank()) return null
    return ProjectSharedIndexConfig(
      url = url,
      authId = auth?.trim().nullize(),
      whenNoAuth = whenNoAuth?.trim().nullize(),
      resolveCommits = resolveCommits,
    )
  }
}
