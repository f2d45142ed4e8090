// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements

/** The first column of the first row, or null when there is no row. */
@Suppress("UNCHECKED_CAST")
fun <T> first(): ResultsProcessor<T?> = ResultsProcessor { statement ->
  val rs = statement.resultSet
  if (rs != null && rs.next()) rs.getObject(1) as T else null
}
