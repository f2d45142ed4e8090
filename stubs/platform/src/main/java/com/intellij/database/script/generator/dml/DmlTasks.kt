// Stand-in of the host's API, written from this project's callers: what the data editor asks the DML helper of an
// engine to write.
package com.intellij.database.script.generator.dml

import com.intellij.database.data.types.ColumnRef
import com.intellij.database.datagrid.RowSortOrder
import com.intellij.database.datagrid.mutating.ColumnQueryData
import com.intellij.database.datagrid.mutating.RowMutation
import com.intellij.database.model.DasTable
import com.intellij.database.util.DdlBuilder
import com.intellij.database.util.Version

/** A statement to write; [OUT] is what writing it gives. */
interface DmlTask<OUT> {
  /** The alias the statement gives its table, if any. */
  val alias: String? get() = null
}

/** The columns a SELECT reads. */
sealed interface SelectColumns

/** Every column of the table. */
object AllColumns : SelectColumns

class ColumnRefs(val columns: List<ColumnRef>) : SelectColumns

/** The sort order of a SELECT. */
class OrderBy(val orders: List<RowSortOrder<String>>) {
  /** Writes {@code ORDER BY a, b DESC} (the keywords when [withKeyword]). */
  fun generateOrderBy(builder: DdlBuilder, withKeyword: Boolean): DdlBuilder {
    if (withKeyword) builder.keywords("ORDER", "BY").space()
    orders.forEachIndexed { i, order ->
      if (i > 0) builder.symbol(",").space()
      builder.identifier(order.column)
      if (order.type == RowSortOrder.Type.DESC) builder.space().keyword("DESC")
    }
    return builder
  }
}

/** The rows of a table, a page of them ([limit] rows from [offset]; a limit of 0 or less: all). */
class SelectTask(
  val output: DdlBuilder,
  val table: DasTable?,
  val columns: SelectColumns = AllColumns,
  override val alias: String? = null,
  val whereClause: WhereClause? = null,
  val orderBy: OrderBy? = null,
  val limit: Int = 0,
  val offset: Int = 0,
  val version: Version? = null,
  val appendRowId: Boolean = false,
  val insertNewLines: Boolean = false,
) : DmlTask<DdlBuilder>

/** The documents of a bucket with the given keys (Couchbase). */
class SelectUsingKeys(
  val output: DdlBuilder,
  val table: DasTable,
  val keys: List<String>,
  val columns: SelectColumns = AllColumns,
  override val alias: String? = null,
  val appendRowId: Boolean = false,
) : DmlTask<DdlBuilder>

/** The column list of a SELECT, written into [output]. */
class QueryColumnsTask(val output: DdlBuilder, val columns: SelectColumns, val table: DasTable?, override val alias: String?) : DmlTask<DdlBuilder>

class QueryColumnsTaskBuilder(private val columns: SelectColumns) {
  private var table: DasTable? = null
  private var alias: String? = null

  fun table(table: DasTable?): QueryColumnsTaskBuilder = apply { this.table = table }
  fun alias(alias: String?): QueryColumnsTaskBuilder = apply { this.alias = alias }
  fun build(output: DdlBuilder): QueryColumnsTask = QueryColumnsTask(output, columns, table, alias)
}

fun queryColumns(columns: SelectColumns): QueryColumnsTaskBuilder = QueryColumnsTaskBuilder(columns)

/** New rows of a table, one INSERT each. */
open class InsertRowsTask(val table: DasTable, val mutations: List<RowMutation>) : DmlTask<List<com.intellij.database.datagrid.mutating.RowUpdateData>>

/** New rows of a table, in one statement where the engine can. */
class MultiInsertRowsTask(table: DasTable, mutations: List<RowMutation>) : InsertRowsTask(table, mutations)

/** New values of a row ([newData]), found by its old values ([whereClause]). */
class UpdateRowTask(
  val builder: DdlBuilder,
  val table: DasTable,
  val newData: List<ColumnQueryData>,
  val whereClause: List<ColumnQueryData>,
  override val alias: String? = null,
) : DmlTask<com.intellij.database.dataSource.connection.Either<String, com.intellij.database.datagrid.mutating.RowQueryData>>

/** A line break when asked for, a space otherwise. */
fun DdlBuilder.space(newLine: Boolean): DdlBuilder = if (newLine) newLine() else space()

/** A line break when asked for, nothing otherwise. */
fun DdlBuilder.newLine(newLine: Boolean): DdlBuilder = if (newLine) newLine() else this
