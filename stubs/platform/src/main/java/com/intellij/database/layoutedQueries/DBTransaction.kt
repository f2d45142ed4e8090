// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.layoutedQueries

import com.intellij.database.remote.jdba.core.Layouts
import com.intellij.database.remote.jdba.sql.SqlQuery
import java.sql.Connection
import java.sql.PreparedStatement

/** The queries an introspector runs on one connection, their rows read by layouts. */
class DBTransaction(val connection: Connection) {
  /** Runs the query with the parameters, in the order of its {@code ?}s, and reads its rows by the query's layout. */
  fun <T> run(query: SqlQuery<T>, vararg parameters: Any?): T {
    val text = query.text ?: throw IllegalStateException("The scriptum has no query ${query.name}")
    prepare(text, parameters).use { statement -> statement.executeQuery().use { return query.layout.read(it) } }
  }

  /** Runs the query, which takes no parameters, and reads its rows by its layout. */
  fun <T> performQuery(query: SqlQuery<T>): T = run(query)

  /**
   * Runs the query and hands each row to the action, as a new object of the row class with its public fields set from
   * the columns of their names (only those of the columns given, when they are); fetchSize, when given, is the number
   * of rows read from the server at a time.
   */
  fun <T> processList(rowClass: Class<T>, query: String, parameters: Array<out Any?>, columns: Array<String>?, fetchSize: Int?,
                      action: (T) -> Unit) {
    prepare(query, parameters).use { statement ->
      if (fetchSize != null) statement.fetchSize = fetchSize
      statement.executeQuery().use { rs ->
        val names = columns?.toSet()
        while (rs.next()) action(Layouts.struct(rs, rowClass, names))
      }
    }
  }

  private fun prepare(text: String, parameters: Array<out Any?>): PreparedStatement {
    val statement = connection.prepareStatement(text)
    parameters.forEachIndexed { i, p -> statement.setObject(i + 1, p) }
    return statement
  }
}
