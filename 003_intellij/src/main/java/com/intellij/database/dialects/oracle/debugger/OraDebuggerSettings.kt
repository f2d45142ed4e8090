package com.intellij.database.dialects.oracle.debugger

import com.intellij.openapi.components.PersistentStateComponent

/** The Oracle debugger's settings, saved as the debugger settings' "oracle" part. */
class OraDebuggerSettings : PersistentStateComponent<OraDebuggerSettings.CompatibleState> {
  private var myState = CompatibleState()

  override fun getState(): CompatibleState = myState

  override fun loadState(state: CompatibleState) {
    // The loaded object is kept as is, and getState returns that same object.
    myState = state
  }

  /** The saved form of the settings, readable by earlier versions. */
  class CompatibleState
}
