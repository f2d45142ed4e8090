package com.intellij.database.dialects.couchbase.generator.dml

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.BaseDmlHelper
import com.intellij.database.dialects.base.generator.dml.BaseSelectGenerator
import com.intellij.database.dialects.base.generator.dml.generateWhere
import com.intellij.database.script.generator.dml.SelectTask
import com.intellij.database.script.generator.dml.queryColumns
import com.intellij.database.script.generator.dml.space
import com.intellij.database.util.DdlBuilder

/**
 * A page of a bucket's documents in N1QL: {@code SELECT t.*, meta().id FROM bucket t … LIMIT n OFFSET m}. N1QL has
 * no database dialect here; its limit is always written at the end.
 */
class CouchbaseSelectGenerator(task: SelectTask, dbms: Dbms, helper: BaseDmlHelper) : BaseSelectGenerator(task, dbms, helper) {
  override fun generate(): DdlBuilder {
    val builder = task.output
    // Without a table, nothing is written and the builder comes back as it was.
    val table = task.table ?: return builder
    // The alias qualifies the columns, meta().id and the FROM item; "t" is used when none is
    // given.
    val alias = task.alias ?: "t"
    builder.keyword("SELECT").space()
    helper.generate(queryColumns(task.columns).table(table).alias(alias).build(builder))
    // The row id goes right after the column list and before FROM.
    if (task.appendRowId) helper.appendRowId(builder, alias)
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
    // A limit or offset of zero or less is left out. For example, limit 10 with offset 0 gives
    // just "LIMIT 10", while an offset with no limit is written alone.
    if (task.limit > 0) builder.space().keyword("LIMIT").space().number(task.limit)
    if (task.offset > 0) builder.space().keyword("OFFSET").space().number(task.offset)
    return builder
  }
}
