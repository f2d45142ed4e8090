/*
 * Writes a Mongo find query into the task's output builder. It writes the collection and `.find(`
 * holding the filter and an optional projection, then chains optional sort, limit and skip calls.
 * If the task has no table, nothing is written and the builder is returned as it was.
 */
package com.intellij.database.dialects.mongo.generator.dml

import com.intellij.database.Dbms
import com.intellij.database.data.types.ColumnRef
import com.intellij.database.dialects.base.generator.dml.DmlGenerator
import com.intellij.database.dialects.mongo.inCurly
import com.intellij.database.dialects.mongo.inParenth
import com.intellij.database.script.generator.dml.ColumnRefs
import com.intellij.database.script.generator.dml.SelectTask
import com.intellij.database.script.generator.dml.newLine
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DdlBuilder

class MongoSelectGenerator(task: SelectTask, private val dbms: Dbms) : DmlGenerator<DdlBuilder, SelectTask>(task) {
  override fun generate(): DdlBuilder {
    val builder = task.output
    task.table?.let { tableName ->
      dbCollection(dbms, builder, tableName.getName()).newLine(task.insertNewLines)
        .symbol(".").plain("find")
        .inParenth {
          generateWhere(dbms, task.whereClause, builder, task)
          val columns = task.columns
          // A projection is added only for a non-empty ColumnRefs list. In every other case no
          // projection is written, so all fields are returned.
          if (columns is ColumnRefs && columns.columns.isNotEmpty()) {
            selectColumns(builder, columns.columns)
          }
        }
      task.orderBy?.let { generateOrderBy(dbms, it, builder, true, task.insertNewLines) }
      // A limit or offset of zero or less adds no call. For example, limit 10 and offset 0 add
      // only `.limit(10)`.
      if (task.limit > 0) {
        builder.newLine(task.insertNewLines).symbol(".").plain("limit").inParenth {
          builder.number(task.limit)
        }
      }
      if (task.offset > 0) {
        builder.newLine(task.insertNewLines).symbol(".").plain("skip").inParenth {
          builder.number(task.offset)
        }
      }
    }
    return builder
  }

  /**
   * Appends `, {` followed by one `name: 1` entry per column and closes the brace. For columns a
   * and b it produces the entries a: 1, b: 1, '_id': 0, with each name decorated as a plain
   * literal.
   */
  private fun selectColumns(builder: DdlBuilder, columns: List<ColumnRef>) {
    builder.symbol(",").space()
    builder.inCurly {
      var first = true
      for (column in columns) {
        if (first) first = false
        else builder.symbol(",").space()
        builder.literal(DbImplUtil.StringLiteralDecorator.PLAIN.decorate(column.name, dbms)).symbol(":").space().number(1)
      }

      // Mongo returns _id by default, so it is excluded unless one of the requested columns is
      // named _id.
      if (columns.any { col -> col.name == "_id" }.not()) {
        if (!first) builder.symbol(",").space()
        builder.literal("'_id'").symbol(":").space().number(0)
      }
    }
  }
}
