// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.layout

/** Builder of the rows of a settings panel (the old Kotlin UI DSL). */
interface RowBuilder {
  fun row(init: Row.() -> Unit): Row

  fun titledRow(title: String, init: Row.() -> Unit): Row
}
