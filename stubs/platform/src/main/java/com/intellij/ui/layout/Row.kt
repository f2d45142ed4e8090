// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.layout

import javax.swing.JComponent
import javax.swing.JLabel

/** One row of a settings panel: it keeps its title, its components and its nested rows in the order they were built. */
open class Row(val title: String? = null) : RowBuilder {
  val components: MutableList<JComponent> = mutableListOf()
  val subRows: MutableList<Row> = mutableListOf()

  override fun row(init: Row.() -> Unit): Row = Row().also { subRows += it; it.init() }

  override fun titledRow(title: String, init: Row.() -> Unit): Row = Row(title).also { subRows += it; it.init() }

  fun label(text: String): JLabel = JLabel(text).also { components += it }
}
