/*
 * Builds an UPDATE … SET … WHERE statement for a single row. It returns either an error message or
 * the statement together with the column data whose values are bound to placeholders. Each SET
 * value is written in one of three ways: as DEFAULT, as inline literal text when JdbcEngine allows
 * it, or as a placeholder whose column data is recorded. WHERE column data is appended after the
 * SET data, and escapingIndex marks the boundary between the two.
 */
package com.intellij.database.dialects.base.generator.dml

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.console.JdbcEngine
import com.intellij.database.dataSource.connection.Either
import com.intellij.database.datagrid.mutating.ColumnQueryData
import com.intellij.database.datagrid.mutating.RowQueryData
import com.intellij.database.run.ReservedCellValue
import com.intellij.database.script.generator.dml.UpdateRowTask
import com.intellij.database.script.generator.dml.whereClause
import com.intellij.openapi.util.Ref

class BaseUpdateRowGenerator(
  task: UpdateRowTask,
  private val dbms: Dbms,
) : DmlGenerator<Either<String, RowQueryData>, UpdateRowTask>(task) {

  override fun generate(): Either<String, RowQueryData> {
    // The wrapper's offsets and statement are returned in RowQueryData.
    val builder = JdbcEngine.OffsetSavingBuilder(task.builder)
    builder.keyword("UPDATE").space().qualifiedRef(task.table).space()
    task.alias?.let { builder.alias(it).space() }
    builder.keyword("SET").space()

    var first = true
    val columnsData = ArrayList<ColumnQueryData>()
    for (data in task.newData) {
      val column = data.column
      // A comma comes before every assignment except the first.
      if (!first) builder.symbol(",").space() else first = false
      task.alias?.let { builder.alias(it).symbol(".") }
      builder.identifier(column.name).space().symbol("=").space()
      val value = data.`object`
      // The value is compared by identity, so only the reserved DEFAULT marker instance produces
      // the DEFAULT keyword.
      if (value === ReservedCellValue.DEFAULT) {
        builder.keyword("DEFAULT")
      }
      else if (JdbcEngine.shouldValueBeInlined(value, column.typeName, dbms)) {
        builder.plain(value.toString())
      }
      else {
        builder.placeholder()
        // Only columns written as placeholders are recorded, in the same order as their
        // placeholders in the statement.
        columnsData.add(data)
      }
    }
    // This counts the SET-side entries. For example, with two placeholdered SET values and one
    // WHERE column, columnsData ends with three entries and escapingIndex is 2.
    val escapingIndex = columnsData.size
    builder.space()
    val allColumnsGenerated = Ref(false)
    val newData = ArrayList<ColumnQueryData>()
    // As side results, whereClause fills newData and sets allColumnsGenerated.
    val whereClause = task.whereClause.whereClause(newData, dbms, allColumnsGenerated)
    generateWhere(dbms, whereClause, builder, task, true)
    columnsData.addAll(newData)
    // If the flag is still false, the result is a message listing the WHERE column count, the
    // column-value pairs and the statement built so far, instead of query data.
    return if (allColumnsGenerated.get() == false) {
      val message = DatabaseBundle.message("generate.update.error", task.whereClause.size, task.whereClause.joinToString(" AND ") { p -> p.column.name + " = " + p.`object` }, builder.statement)
      Either.left<String, RowQueryData>(message)
    }
    else {
      Either.right(RowQueryData(columnsData, builder.offsets, builder.statement, escapingIndex))
    }
  }
}
