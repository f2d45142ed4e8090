/*
 * Turns a batch of new rows into one Oracle `INSERT ALL`. Each row adds its own INTO clause with
 * its own column list and values. The closing `SELECT * FROM dual` yields exactly one row, so
 * every INTO clause runs once. Each value is either inlined as a literal or written as a
 * placeholder or default. Only the values to bind are collected, in statement order, and the whole
 * batch is reported as a single RowUpdateData.
 */
package com.intellij.database.dialects.oracle.generator.dml

import com.intellij.database.Dbms
import com.intellij.database.console.JdbcEngine
import com.intellij.database.datagrid.mutating.ColumnQueryData
import com.intellij.database.datagrid.mutating.RowQueryData
import com.intellij.database.datagrid.mutating.RowUpdateData
import com.intellij.database.dialects.DialectUtils.appendCommaSeparated
import com.intellij.database.dialects.DialectUtils.appendStringList
import com.intellij.database.dialects.base.generator.dml.DmlGenerator
import com.intellij.database.dialects.base.getColumnNamesForInsert
import com.intellij.database.dialects.base.shouldParticipateInInsert
import com.intellij.database.script.generator.dml.MultiInsertRowsTask
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DdlBuilder
import com.intellij.util.Consumer

/** All new rows in one statement: {@code INSERT ALL INTO t (a, b) VALUES (?, ?) … SELECT * FROM dual}. */
class OraMultiInsertRowsGenerator(task: MultiInsertRowsTask, private val dbms: Dbms) : DmlGenerator<List<RowUpdateData>, MultiInsertRowsTask>(task) {
  override fun generate(): List<RowUpdateData> {
    // With no rows there would be no INTO clause, so no statement is made.
    if (task.mutations.isEmpty()) return emptyList()
    val builder = JdbcEngine.OffsetSavingBuilder(DbImplUtil.createBuilderForUIExec(DbImplUtil.getDatabaseDialect(dbms)))
    val placed = ArrayList<ColumnQueryData>()
    builder.keywords("INSERT", "ALL")
    for (mutation in task.mutations) {
      val descriptors = createDescriptors(mutation)
      val values = shouldParticipateInInsert(descriptors, dbms).map { descriptor ->
        if (JdbcEngine.shouldValueBeInlined(descriptor.delegate.`object`, descriptor.typeName, dbms)) Consumer<DdlBuilder> { it.plain(descriptor.delegate.`object`.toString()) }
        else {
          // A value with a default is not added to `placed`, so `placed` holds just the values to
          // bind, in order across all rows: two rows with two bound columns each give four
          // entries.
          if (!descriptor.hasDefault()) placed.add(descriptor.delegate)
          JdbcEngine.defaultOrPlaceholder(descriptor)
        }
      }
      builder.space().keyword("INTO").space().qualifiedRef(task.table).space().symbol("(")
      appendStringList(builder, getColumnNamesForInsert(descriptors, dbms))
      builder.symbol(")").space().keyword("VALUES").space().symbol("(")
      appendCommaSeparated(builder, values)
      builder.symbol(")")
    }
    builder.space().keywords("SELECT", "*", "FROM", "dual")
    // The parameter count is `placed.size`, and the row count is the number of mutations, since
    // one statement inserts them all.
    return listOf(RowUpdateData(RowQueryData(placed, builder.offsets, builder.statement, placed.size), task.mutations.size))
  }
}
