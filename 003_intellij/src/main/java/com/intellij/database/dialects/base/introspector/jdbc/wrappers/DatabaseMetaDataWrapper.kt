package com.intellij.database.dialects.base.introspector.jdbc.wrappers

import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dialects.base.introspector.ErrorSink
import java.sql.DatabaseMetaData
import java.sql.SQLException

/** What the driver's metadata tells of the catalog; an error of the driver goes to the error sink, not to the caller. */
class DatabaseMetaDataWrapper private constructor(val connection: DatabaseConnection, private val metaData: DatabaseMetaData) {
  /**
   * Until a sink is set, a driver error is rethrown to the caller.
   */
  private var errorSink: ErrorSink = ErrorSink { _, e -> throw e }

  /**
   * Returns the same wrapper, so calls can be chained; the last sink set wins.
   */
  fun withErrorSink(sink: ErrorSink): DatabaseMetaDataWrapper = also { errorSink = sink }

  /** The names of the databases (the driver's catalogs); none when the driver fails to list them. */
  fun databases(): List<String> = try {
    // use closes the result set. Rows are read until next() answers false, taking the standard
    // TABLE_CAT column.
    metaData.catalogs.use { rs -> generateSequence { if (rs.next()) rs.getString("TABLE_CAT") else null }.toList() }
  }
  catch (e: SQLException) {
    errorSink.consume("Cannot list the databases", e)
    // A failure part way through loses the names already read.
    emptyList()
  }

  companion object {
    @JvmStatic
    fun create(connection: DatabaseConnection, metaData: DatabaseMetaData): DatabaseMetaDataWrapper = DatabaseMetaDataWrapper(connection, metaData)
  }
}
