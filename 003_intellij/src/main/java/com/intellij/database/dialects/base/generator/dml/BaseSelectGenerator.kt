/*
 * Writes a SELECT statement for the task's table into the task's output builder and returns that
 * builder; when the task has no table, the builder is returned unchanged. The parts go in a fixed
 * order: SELECT, the column list, an optional row id, FROM, WHERE and ORDER BY. Paging text is
 * offered to LimitPlace at three points: before SELECT, right after it, and at the end. Each call
 * passes the helper's placeForLimit.
 */
package com.intellij.database.dialects.base.generator.dml

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.BaseDmlHelper
import com.intellij.database.dialects.base.LimitPlace
import com.intellij.database.script.generator.dml.SelectTask
import com.intellij.database.script.generator.dml.queryColumns
import com.intellij.database.script.generator.dml.space
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DdlBuilder

open class BaseSelectGenerator(
  task: SelectTask,
  protected val dbms: Dbms,
  protected val helper: BaseDmlHelper,
) : DmlGenerator<DdlBuilder, SelectTask>(task) {

  override fun generate(): DdlBuilder {
    val builder = task.output
    val table = task.table
    if (table != null) {
      val dialect = DbImplUtil.getDatabaseDialect(dbms)
      // Paging applies when the limit is not the unlimited page size or an offset is set. For
      // example, an unlimited limit with offset 20 still counts as limited.
      val limited = !DbImplUtil.isPageSizeUnlimited(task.limit) || task.offset > 0
      val limitPlace = helper.placeForLimit
      if (limited) LimitPlace.BOTH.appendLimit(builder, helper, dialect, limitPlace, task.limit, task.offset, true)
      builder.keyword("SELECT").space()
      if (limited) LimitPlace.BEGIN.appendLimit(builder, helper, dialect, limitPlace, task.limit, task.offset, true)
      // The same alias qualifies the column list, the row id and the FROM clause. When the task
      // gives none, the alias t is used.
      val alias = task.alias ?: "t"
      helper.generate(queryColumns(task.columns).table(table).alias(alias).build(builder))
      // The row id is added only when the dialect supports one for the task's version and the task
      // asks for it.
      if (dialect.hasRowId(task.version) && task.appendRowId) helper.appendRowId(builder, alias)
      builder.space(task.insertNewLines)
      helper.appendFromTable(builder, table, alias)
      task.whereClause?.let {
        builder.space(task.insertNewLines)
        generateWhere(dbms, it, builder, task, true)
      }
      task.orderBy?.let {
        builder.space(task.insertNewLines)
        it.generateOrderBy(builder, true)
      }
      // The trailing calls pass false, where the leading ones passed true, so BOTH is called once
      // at each end of the statement.
      if (limited) {
        LimitPlace.BOTH.appendLimit(builder, helper, dialect, limitPlace, task.limit, task.offset, false)
        LimitPlace.END.appendLimit(builder, helper, dialect, limitPlace, task.limit, task.offset, false)
      }
    }
    return builder
  }
}
