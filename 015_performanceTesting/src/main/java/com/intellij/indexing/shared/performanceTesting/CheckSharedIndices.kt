package com.intellij.indexing.shared.performanceTesting

import com.jetbrains.performancePlugin.commands.AbstractCommand

/**
 * The `%checkSharedIndices` script command of one script line; the check itself runs in the host's
 * script player against its shared indexes.
 */
class CheckSharedIndices(text: String, line: Int) : AbstractCommand(text, line)
