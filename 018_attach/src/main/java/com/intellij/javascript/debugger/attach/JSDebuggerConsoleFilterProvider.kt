package com.intellij.javascript.debugger.attach

import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.openapi.project.Project

/**
 * Puts the debugger URL filter into every console of a project.
 */
class JSDebuggerConsoleFilterProvider : ConsoleFilterProvider {
  /**
   * Builds a new filter on each call, bound to the project that asked.
   */
  override fun getDefaultFilters(project: Project): Array<Filter> = arrayOf(JSDebuggerUrlFilter(project))
}
