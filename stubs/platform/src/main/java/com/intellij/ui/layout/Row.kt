// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.layout

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.TitledSeparator
import com.intellij.ui.components.JBCheckBox
import java.awt.FlowLayout
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JLabel

/** One row of a settings panel: it keeps its title, its components and its nested rows in the order they were built. */
open class Row(val title: String? = null) : RowBuilder {
  val components: MutableList<JComponent> = mutableListOf()
  val subRows: MutableList<Row> = mutableListOf()

  override fun row(init: Row.() -> Unit): Row = Row().also { subRows += it; it.init() }

  override fun titledRow(title: String, init: Row.() -> Unit): Row = Row(title).also { subRows += it; it.init() }

  fun label(text: String): JLabel = JLabel(text).also { components += it }

  /** How this row's components are applied to their settings and reset from them (see [panel]). */
  val bindings: MutableList<CellBinding> = mutableListOf()

  /** Whether the components of the nested rows are enabled. */
  var subRowsEnabled: Boolean = true
    set(value) {
      field = value
      subRows.forEach { it.setEnabledDeep(value) }
    }

  private fun setEnabledDeep(enabled: Boolean) {
    components.forEach { it.isEnabled = enabled }
    subRows.forEach { it.setEnabledDeep(enabled) }
  }

  /** A check box bound to a setting: selected from the getter, applied through the setter. */
  fun checkBox(text: String, getter: () -> Boolean, setter: (Boolean) -> Unit): CellBuilder<JBCheckBox> {
    val checkBox = JBCheckBox()
    checkBox.text = text
    checkBox.isSelected = getter()
    bindings += CellBinding({ setter(checkBox.isSelected) }, { checkBox.isSelected = getter() }, { checkBox.isSelected != getter() })
    return component(checkBox)
  }

  fun <T : JComponent> component(component: T): CellBuilder<T> {
    components += component
    return CellBuilder(component)
  }

  /** Several components in one cell of the row. */
  fun cell(init: Row.() -> Unit) {
    init()
  }

  /** This row's bindings and those of its nested rows. */
  fun allBindings(): List<CellBinding> = bindings + subRows.flatMap { it.allBindings() }
}

/** A component put in a row. */
class CellBuilder<out T : JComponent>(val component: T)

/** How a component's value is applied to its setting, reset from it, and told apart from it. */
class CellBinding(val apply: () -> Unit, val reset: () -> Unit, val isModified: () -> Boolean)

/** A settings panel: the rows built by [init], one under the other, with their components bound to their settings. */
fun panel(init: Row.() -> Unit): DialogPanel {
  val root = Row()
  root.init()
  val panel = DialogPanel()
  panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
  fun addRows(row: Row) {
    if (row.title != null) panel.add(TitledSeparator().apply { text = row.title })
    if (row.components.isNotEmpty()) panel.add(JPanel(FlowLayout(FlowLayout.LEFT)).apply { row.components.forEach { add(it) } })
    row.subRows.forEach { addRows(it) }
  }
  addRows(root)
  root.allBindings().forEach { binding -> panel.bind(binding.apply, binding.reset, binding.isModified) }
  return panel
}
