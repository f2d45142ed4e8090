// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements

/** The value of the first row, or null when there is no row: its last column (the value of a SHOW's name/value row). */
@Suppress("UNCHECKED_CAST")
fun <T> first(): ResultsProcessor<T?> = ResultsProcessor { statement ->
  val rs = statement.resultSet
  if (rs != null && rs.next()) rs.getObject(rs.metaData.columnCount) as T else null
}
