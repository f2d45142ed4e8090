/*
 * Builds the JavaScript and TypeScript auto-import settings panel with the Kotlin UI DSL, binding
 * each checkbox to getter and setter lambdas on the application-wide JSApplicationSettings.
 * createPanel must run first: it fills the fields that hold the TypeScript checkbox, the dependent
 * row group and the panel. Toggling that checkbox, and every reset, calls refreshAdditionalPanel,
 * which enables or disables the dependent rows and repaints. createLinkComponent separately builds
 * a small hyperlink label that opens another settings page.
 */
package com.intellij.lang.typescript.settings

import com.intellij.application.options.editor.AutoImportOptionsProvider
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.openapi.application.ApplicationBundle
import com.intellij.openapi.options.DslConfigurableBase
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.layout.Row
import com.intellij.ui.layout.panel
import com.intellij.util.ui.UIUtil

import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

class JSImportOptionsProvider(private val project: Project): DslConfigurableBase(), AutoImportOptionsProvider {
  /**
   * Assigned in createPanel and null before it, so refreshAdditionalPanel then treats TypeScript
   * imports as unselected.
   */
  private var myAddTypeScriptImports: JBCheckBox? = null
  // Sub-rows are enabled only while TypeScript auto-import is selected
  private var myTSAdditionalSettings: Row? = null
  /**
   * Kept so refreshAdditionalPanel can repaint after changing which rows are enabled.
   */
  private var panel: DialogPanel? = null
  override fun createPanel(): DialogPanel {
    val settings = JSApplicationSettings.getInstance()
    // The DSL reads each getter lambda on reset and calls each setter lambda on apply, so edits
    // reach the settings only when applied.
    panel = panel {
      titledRow(JavaScriptBundle.message("es6.auto.import.options.title")) {
        row {
          checkBox(JavaScriptBundle.message("es6.auto.import.options.completion.add.imports"),
                   { settings.isUseJavaScriptAutoImport },
                   { settings.isUseJavaScriptAutoImport = it })
        }
        row {
          val tsCheckBox = checkBox(JavaScriptBundle.message("typescript.auto.import.options.add.imports"),
                                    { settings.isUseTypeScriptAutoImport },
                                    { settings.isUseTypeScriptAutoImport = it }).component
          myAddTypeScriptImports = tsCheckBox
          // Fires on every UI toggle, before apply, so the dependent rows follow the unsaved
          // checkbox state.
          tsCheckBox.addChangeListener { refreshAdditionalPanel() }
        }
        // This outer row wraps three nested rows so that a single subRowsEnabled flag switches
        // them together.
        myTSAdditionalSettings = row {
          row {
            checkBox(JavaScriptBundle.message("typescript.auto.import.options.add.on.code.completion"),
                     { settings.isAddUnambiguousImportsOnCodeCompletion },
                     { settings.isAddUnambiguousImportsOnCodeCompletion = it })
          }
          row {
            checkBox(@Suppress("DialogTitleCapitalization") JavaScriptBundle.message("typescript.auto.import.options.show.popup"),
                     { settings.isShowAutoImportPopup },
                     { settings.isShowAutoImportPopup = it })
          }
          row {
            cell {
              checkBox(@Suppress("DialogTitleCapitalization") JavaScriptBundle.message("typescript.auto.import.options.add.imports.on.the.fly"),
                       { settings.isAddUnambiguousImportsOnTheFly },
                       { settings.isAddUnambiguousImportsOnTheFly = it })
              // Shares the cell with the checkbox so the help icon sits right beside it.
              component(ContextHelpLabel.create(ApplicationBundle.message("help.add.unambiguous.imports")))
            }
          }
        }
      }
    }
    return panel!!
  }

  override fun reset() {
    // Values are reloaded first and the enabled state is recomputed after, so it matches the
    // restored selection even when no change event fired.
    super.reset()
    refreshAdditionalPanel()
  }

  private fun refreshAdditionalPanel() {
    // Before createPanel both fields are null: this yields false and the safe call does nothing.
    myTSAdditionalSettings?.subRowsEnabled = myAddTypeScriptImports?.isSelected ?: false
    panel?.repaint()
  }

  private fun createLinkComponent(text: String): HyperlinkLabel {
    val hyperlinkLabel = HyperlinkLabel()
    // Only the text inside the "hyperlink" tag is clickable; the text before it stays plain.
    hyperlinkLabel.setTextWithHyperlink(HtmlBuilder()
                                          .append(JavaScriptBundle.message("import.options.find.more.configuration.options"))
                                          .append(HtmlChunk.tag("hyperlink")
                                                    .addText(JavaScriptBundle.message("import.options.find.more.configuration.options.code.style")))
                                          .toString())
    hyperlinkLabel.addHyperlinkListener(object : HyperlinkListener {
      override fun hyperlinkUpdate(event: HyperlinkEvent) {
        if (event.eventType == HyperlinkEvent.EventType.ACTIVATED) {
          // Opens the settings dialog with no project, selecting the page named by text.
          ShowSettingsUtil.getInstance().showSettingsDialog(null, text)
        }
      }
    })
    UIUtil.applyStyle(UIUtil.ComponentStyle.SMALL, hyperlinkLabel)
    return hyperlinkLabel
  }
}
