package com.intellij.database.dialects.oracle.debugger

import com.intellij.xdebugger.breakpoints.XBreakpointProperties

/** The settings of an Oracle line breakpoint: it has none beyond its place, so its saved form is itself. */
class OraLineBreakpointProperties : XBreakpointProperties<OraLineBreakpointProperties>() {
  override fun getState(): OraLineBreakpointProperties = this

  /**
   * Nothing is copied because these properties hold no fields.
   */
  override fun loadState(state: OraLineBreakpointProperties) {}
}
