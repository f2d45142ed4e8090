/*
 * Registers Oracle debugger options with the platform debugger settings under the id "oracle". It
 * keeps no state of its own. getState and loadState both delegate to OraDebuggerFacade.settings.
 * The stepping category gets one configurable whose UI edits that same shared object.
 */
package com.intellij.database.dialects.oracle.debugger

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SimpleConfigurable
import com.intellij.openapi.util.Getter
import com.intellij.openapi.util.NlsSafe
import com.intellij.xdebugger.settings.DebuggerSettingsCategory
import com.intellij.xdebugger.settings.XDebuggerSettings

internal class OraDebuggerSettingsExtension : XDebuggerSettings<OraDebuggerSettings.CompatibleState>("oracle") {
  override fun getState() = OraDebuggerFacade.settings.state


  override fun loadState(state: OraDebuggerSettings.CompatibleState) = OraDebuggerFacade.settings.loadState(state)

  override fun createConfigurables(category: DebuggerSettingsCategory): Collection<Configurable> {
    return when (category) {
      // Only the stepping category contributes a page; the Getter returns the shared settings
      // object that getState and loadState also use.
      DebuggerSettingsCategory.STEPPING -> listOf(SimpleConfigurable.create("reference.idesettings.debugger.stepping",
                                                                            OracleDisplayName,
                                                                            OraDebuggerSteppingConfigurableUI::class.java,
                                                                            Getter { OraDebuggerFacade.settings }))
      else -> emptySet()
    }
  }

  companion object {
    /**
     * Marked NlsSafe because the product name is shown as is and not localized.
     */
    @NlsSafe
    const val OracleDisplayName = "Oracle"
  }
}
