package com.intellij.indexing.shared.download

import com.intellij.openapi.project.Project
import com.intellij.ui.layout.RowBuilder

/**
 * A section of the shared-indexes settings page, contributed by a plug-in; it builds its own rows
 * for the projects it is available for.
 */
interface SharedIndexSuggesterConfigurable {
  /**
   * CustomBuilt is the only mode, so every section builds its own rows.
   */
  val mode: SharedIndexConfigurableMode

  fun isAvailableFor(project: Project): Boolean

  fun buildSettingsPanel(project: Project, scope: SharedIndexesConfigurableScope, builder: RowBuilder)
}
