/*
 * Adds a titled section to the shared-indexes settings that tells whether the current project is
 * associated with a Space repository. The panel is built inside the given scope, and the
 * association is checked when the row is built.
 */
package com.intellij.indexing.shared.space

import com.intellij.indexing.shared.download.SharedIndexConfigurableMode
import com.intellij.indexing.shared.download.SharedIndexSuggesterConfigurable
import com.intellij.indexing.shared.download.SharedIndexesConfigurableScope
import com.intellij.indexing.shared.message.SharedIndexesBundle
import com.intellij.openapi.project.Project
import com.intellij.space.vcs.SpaceProjectContext
import com.intellij.ui.layout.RowBuilder

class SpareSharedIndexesConfig : SharedIndexSuggesterConfigurable {

  override val mode: SharedIndexConfigurableMode = SharedIndexConfigurableMode.CustomBuilt

  /**
   * Returns true for every project, so the section also appears when no Space project is
   * associated. The label below covers that case.
   */
  override fun isAvailableFor(project: Project): Boolean = true

  override fun buildSettingsPanel(project: Project, scope: SharedIndexesConfigurableScope, builder: RowBuilder) {
    // Kotlin's run makes scope the receiver for the builder calls below.
    scope.run {
      builder.titledRow(SharedIndexesBundle.message("configuration.section.space")) {
        // Evaluated once inside the titled row's block; the result picks which of the two labels
        // is shown.
        val hasSpaceProject = SpaceProjectContext.getInstance(project).currentContext.isAssociatedWithSpaceRepository()
        row {
          if (hasSpaceProject) {
            label("Space Project is associated")
          }
          else {
            label("No Space Project is associated")
          }
        }
      }
    }
  }
}
