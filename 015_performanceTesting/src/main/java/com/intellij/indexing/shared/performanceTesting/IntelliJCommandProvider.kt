/*
 * Registers the "%checkSharedIndices" performance-test script command, whose factory builds a
 * CheckSharedIndices from the command text and line it receives.
 */
package com.intellij.indexing.shared.performanceTesting

import com.intellij.openapi.util.Pair
import com.jetbrains.performancePlugin.CommandProvider
import com.jetbrains.performancePlugin.CreateCommand

class IntelliJCommandProvider : CommandProvider {
  override fun getCommands(): List<Pair<String, CreateCommand>> {
    return listOf(
      Pair.create("%checkSharedIndices", CreateCommand { text, line -> CheckSharedIndices(text, line) })
    )
  }
}
