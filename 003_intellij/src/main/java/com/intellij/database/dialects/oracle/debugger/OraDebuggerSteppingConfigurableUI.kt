package com.intellij.database.dialects.oracle.debugger

import com.intellij.openapi.options.ConfigurableUi
import javax.swing.JComponent
import javax.swing.JPanel

/** The Oracle part of the debugger's Stepping settings page; the Oracle debugger has no stepping options to edit. */
internal class OraDebuggerSteppingConfigurableUI : ConfigurableUi<OraDebuggerSettings> {
  private val panel = JPanel()

  override fun reset(settings: OraDebuggerSettings) {}

  /**
   * This is always false, since the page has nothing to edit and never reports changes.
   */
  override fun isModified(settings: OraDebuggerSettings): Boolean = false

  override fun apply(settings: OraDebuggerSettings) {}

  override fun getComponent(): JComponent = panel
}
