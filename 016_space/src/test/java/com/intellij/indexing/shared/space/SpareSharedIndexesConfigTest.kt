/*
 * Checks the single suggester configurable registered for the shared-indexes settings page. It
 * must build one titled section holding one label, and the label text depends on whether the
 * project has a Space project context. The helpers build the section into a fresh Row and unwrap
 * its single sub-row and label. Plugins are loaded once in loadPlugins before any test.
 */
package com.intellij.indexing.shared.space

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.indexing.shared.download.SharedIndexSuggesterConfigurable
import com.intellij.indexing.shared.download.SharedIndexesConfigurableScope
import com.intellij.indexing.shared.message.SharedIndexesBundle
import com.intellij.mock.MockProject
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.space.vcs.SpaceProjectContext
import com.intellij.ui.layout.Row
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import javax.swing.JLabel

class SpareSharedIndexesConfigTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugins() {
      PluginManagerCore.loadPlugins()
    }
  }

  /** The section the registered suggester configurable builds on the shared-indexes settings page. */
  private fun section(project: MockProject): Row {
    val page = Row()
    // single() fails the test unless exactly one configurable is registered under this extension
    // point name.
    val section = ExtensionPointName<SharedIndexSuggesterConfigurable>("com.intellij.sharedIndexes.suggesterConfigurable").extensionList.single()
    assertTrue(section.isAvailableFor(project))
    section.buildSettingsPanel(project, object : SharedIndexesConfigurableScope {}, page)
    // The configurable must add exactly one sub-row to the page row, and that sub-row is the
    // section.
    return page.subRows.single()
  }

  private fun Row.labelText() = (subRows.single().components.single() as JLabel).text

  @Test
  fun `builds a titled section telling whether the project is linked`() {
    val unlinked = section(MockProject())
    assertEquals(SharedIndexesBundle.message("configuration.section.space"), unlinked.title)
    assertTrue(unlinked.labelText().startsWith("No "))

    val project = MockProject()
    project.registerService(SpaceProjectContext::class.java, SpaceProjectContext(SpaceProjectContext.Context(listOf("ssh://git.example/repo.git"))))
    // After a context with one repository URL is registered, the linked project's label must equal
    // the unlinked label with its leading "No " removed.
    assertEquals(unlinked.labelText().removePrefix("No "), section(project).labelText())
  }
}
