// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.datagrid

import com.intellij.database.DbmsExtension
import com.intellij.database.model.DasColumn
import com.intellij.lang.Language

/** How the data grid of an engine shows and edits values; an engine's helper overrides what differs. */
interface GridHelper {
  /** The language a cell's value is edited in, or null for plain text. */
  fun getCellLanguage(grid: DataGrid, row: ModelIndex<DataConsumer.Row>, column: ModelIndex<DataConsumer.Column>): Language? = null

  /** What the column is besides its type, as its model tells. */
  fun getAttributes(column: DasColumn): Set<DataConsumer.Column.Attribute> = emptySet()

  companion object {
    @JvmField
    val EP = DbmsExtension<GridHelper>("com.intellij.database.gridHelper")
  }
}
