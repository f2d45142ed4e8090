package com.intellij.database.dialects.base.introspector

import com.intellij.database.layoutedQueries.DBTransaction

/** The catalog queries of an engine's introspector. */
abstract class BaseIntroQueries {
  /**
   * Runs the query with its parameters and hands each row to the action, as an object of the row class whose fields
   * the columns of their names set (only the columns given, when they are); fetchSize is how many rows are read at once.
   */
  fun <T> processList(transaction: DBTransaction, rowClass: Class<T>, query: String, parameters: Array<out Any?>?,
                      columns: Array<String>?, fetchSize: Int?, action: (T) -> Unit) {
    // A null parameter array is passed as an empty one, so the transaction always gets an array.
    transaction.processList(rowClass, query, parameters ?: emptyArray(), columns, fetchSize, action)
  }
}
