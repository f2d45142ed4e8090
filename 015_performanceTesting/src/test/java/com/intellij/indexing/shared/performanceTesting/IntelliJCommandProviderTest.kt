/*
 * Runs %checkSharedIndices through the playback runner against mock projects. With a chunk
 * attached, the script passes and the command reports the chunk. With none attached, the command
 * fails with a message naming the project. The init block loads plugins and asserts that this
 * plugin loaded without failures, before each test instance runs.
 */
package com.intellij.indexing.shared.performanceTesting

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.indexing.shared.platform.SharedIndexChunks
import com.intellij.mock.MockProject
import com.jetbrains.performancePlugin.PlaybackRunner
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class IntelliJCommandProviderTest {
  init {
    PluginManagerCore.loadPlugins()
    assertEquals(listOf<String>(), PluginManagerCore.getPlugin("com.intellij.indexing.shared.performanceTesting").failures)
  }

  @Test
  fun `the script command passes when the indexes come from shared indexes`() {
    val project = MockProject()
    SharedIndexChunks.getInstance(project).attach("jdk-17")
    val runner = PlaybackRunner("%checkSharedIndices", project)
    assertTrue(runner.run())
    assertEquals(listOf("line 1: Shared indexes in use: jdk-17"), runner.context.messages)
  }

  @Test
  fun `the script fails with a message when no shared index is attached`() {
    val runner = PlaybackRunner("\n%checkSharedIndices\n%checkSharedIndices", MockProject())
    assertFalse(runner.run())
    assertEquals(listOf("line 2: failed: The indexes of project 'project' come from no shared index"), runner.context.messages)
  }
}
