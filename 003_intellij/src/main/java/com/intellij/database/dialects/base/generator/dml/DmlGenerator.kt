package com.intellij.database.dialects.base.generator.dml

import com.intellij.database.Dbms
import com.intellij.database.data.types.NullPredicateValue
import com.intellij.database.data.types.ObjectPredicateValue
import com.intellij.database.datagrid.AutoValueDescriptor.DelegateDescriptor
import com.intellij.database.datagrid.mutating.ColumnQueryData
import com.intellij.database.datagrid.mutating.RowMutation
import com.intellij.database.script.generator.dml.AllColumns
import com.intellij.database.script.generator.dml.ColumnRefs
import com.intellij.database.script.generator.dml.DmlTask
import com.intellij.database.script.generator.dml.QueryColumnsTask
import com.intellij.database.script.generator.dml.ValuesWhereClause
import com.intellij.database.script.generator.dml.WhereClause
import com.intellij.database.console.JdbcEngine
import com.intellij.database.util.DdlBuilder

/** Writes the statement of one task. */
abstract class DmlGenerator<OUT, T : DmlTask<out OUT>>(val task: T) {
  abstract fun generate(): OUT

  /** The facts of each value of the new row. */
  protected fun createDescriptors(mutation: RowMutation): List<DelegateDescriptor<ColumnQueryData>> =
    mutation.data.map { DelegateDescriptor(it) }
}

/**
 * Writes the condition ({@code WHERE} first when [withKeyword]): each column, qualified by the task's alias, equal to a
 * placeholder (a value written into the statement where it must be) or NULL; further clauses follow in parentheses.
 */
fun generateWhere(dbms: Dbms, whereClause: WhereClause, builder: DdlBuilder, task: DmlTask<*>, withKeyword: Boolean): DdlBuilder {
  // Only values clauses are handled; any other WhereClause fails this cast.
  val clause = whereClause as ValuesWhereClause
  if (withKeyword) builder.keyword("WHERE").space()
  clause.predicates.forEachIndexed { i, (column, value, _) ->
    if (i > 0) builder.space().keyword(clause.joiner).space()
    task.alias?.let { builder.alias(it).symbol(".") }
    builder.identifier(column.name).space()
    when {
      // Uses IS NULL, because "= NULL" is never true in SQL.
      value === NullPredicateValue -> builder.keywords("IS", "NULL")
      // A value the engine wants inlined is written as its text. Any other value gets a
      // placeholder to be bound later.
      value is ObjectPredicateValue && JdbcEngine.shouldValueBeInlined(value.value, null, dbms) -> builder.symbol("=").space().plain(value.value.toString())
      else -> builder.symbol("=").space().placeholder()
    }
  }
  // The next clause is joined by this clause's joiner and wrapped in parentheses, without WHERE: a
  // = ? AND (b = ? OR c IS NULL).
  clause.next?.let {
    builder.space().keyword(clause.joiner).space().symbol("(")
    generateWhere(dbms, it, builder, task, false)
    builder.symbol(")")
  }
  return builder
}

/** Writes a SELECT's column list: {@code t.*}, or the named columns, each qualified by the alias. */
class QueryColumnsGenerator(task: QueryColumnsTask) : DmlGenerator<DdlBuilder, QueryColumnsTask>(task) {
  override fun generate(): DdlBuilder {
    val builder = task.output
    when (val columns = task.columns) {
      is AllColumns -> {
        // With an alias t this gives t.*; without one, just *.
        task.alias?.let { builder.alias(it).symbol(".") }
        builder.symbol("*")
      }
      is ColumnRefs -> columns.columns.forEachIndexed { i, column ->
        if (i > 0) builder.symbol(",").space()
        task.alias?.let { builder.alias(it).symbol(".") }
        builder.identifier(column.name)
      }
    }
    return builder
  }
}
