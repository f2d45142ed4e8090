package com.intellij.indexing.shared.performanceTesting

import com.intellij.indexing.shared.platform.SharedIndexChunks
import com.jetbrains.performancePlugin.PlaybackContext
import com.jetbrains.performancePlugin.commands.AbstractCommand

/**
 * The `%checkSharedIndices` script command of one script line: the script goes on only when the project's indexes
 * come from shared indexes, and the command reports the chunks they come from.
 */
class CheckSharedIndices(text: String, line: Int) : AbstractCommand(text, line) {
  override fun execute(context: PlaybackContext) {
    val chunks = SharedIndexChunks.getInstance(context.project).attachedChunks
    // An empty list fails the command with this message, and the script does not go on.
    check(chunks.isNotEmpty()) { "The indexes of project '${context.project.name}' come from no shared index" }
    // Chunks are joined with ", ".
    context.message("Shared indexes in use: ${chunks.joinToString()}", line)
  }
}
