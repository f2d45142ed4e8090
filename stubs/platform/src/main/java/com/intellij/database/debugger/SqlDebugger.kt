// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.debugger

import com.intellij.openapi.util.registry.Registry

/** Whether the SQL debugger is on: the registry key `database.debugger.enabled` (on unless set to false). */
fun sqlDebuggerIsEnabled(): Boolean = Registry.`is`("database.debugger.enabled", true)
