/*
 * Chooses the editor language for a Couchbase grid cell from the cell's current value: maps and
 * lists open as JSON5, and any other value uses the default GridHelper choice.
 */
package com.intellij.database.dialects.couchbase

import com.intellij.database.Dbms
import com.intellij.database.datagrid.DataConsumer
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridHelper
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.run.ui.DataAccessType
import com.intellij.json.json5.Json5Language
import com.intellij.lang.Language

class CouchGridHelper(val dbms: Dbms) : GridHelper {
  override fun getCellLanguage(grid: DataGrid, row: ModelIndex<DataConsumer.Row>, column: ModelIndex<DataConsumer.Column>): Language? {
    // Values are read with DATA_WITH_MUTATIONS, so the choice follows the data model as edited
    // rather than as first loaded.
    val dataModel = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS)
    val value = dataModel.getValueAt(row, column)
    return if (value is Map<*, *> || value is List<*>) Json5Language else super<GridHelper>.getCellLanguage(grid, row, column)
  }
}
