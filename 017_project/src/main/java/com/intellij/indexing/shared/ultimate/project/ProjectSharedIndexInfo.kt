/*
 * Persisted list of items, serialized as an XML collection, that expands into normalized configs
 * on request.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.XCollection

class ProjectSharedIndexInfo : BaseState() {
  @get:XCollection
  val project: MutableList<ProjectSharedIndexItem> by list()

  fun projectConfig(): List<ProjectSharedIndexConfig> {
    // Null lists and null entries are skipped, as are items whose URL normalizes to nothing.
    return (project ?: emptyList<ProjectSharedIndexItem>()).mapNotNull { it?.projectConfig() }
  }
}
