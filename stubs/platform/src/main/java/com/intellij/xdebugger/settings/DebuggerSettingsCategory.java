// Stand-in of the host's API, written from this project's callers.
package com.intellij.xdebugger.settings;

/** The pages of the debugger settings that debuggers add to. */
public enum DebuggerSettingsCategory {
  ROOT, GENERAL, DATA_VIEWS, STEPPING, HOTSWAP
}
