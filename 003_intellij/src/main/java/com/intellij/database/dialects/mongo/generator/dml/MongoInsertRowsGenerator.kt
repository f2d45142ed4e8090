/*
 * Builds one Mongo insertOne statement per mutation of an insert task and returns each as row
 * update data. For every mutation it writes the collection, `.insertOne(`, and a document that
 * generateWhere renders from an equality clause over the row's cells. It then records the
 * statement and offsets and clears the shared builder, so each statement starts from an empty
 * builder.
 */
package com.intellij.database.dialects.mongo.generator.dml

import com.intellij.database.Dbms
import com.intellij.database.console.JdbcEngine.OffsetSavingBuilder
import com.intellij.database.data.types.ConsumerColumnRef
import com.intellij.database.data.types.EqualsPredicateOperation
import com.intellij.database.data.types.NullPredicateValue
import com.intellij.database.data.types.ObjectPredicateValue
import com.intellij.database.datagrid.mutating.RowQueryData
import com.intellij.database.datagrid.mutating.RowUpdateData
import com.intellij.database.dialects.base.generator.dml.DmlGenerator
import com.intellij.database.dialects.mongo.inParenth
import com.intellij.database.run.ReservedCellValue
import com.intellij.database.script.generator.dml.InsertRowsTask
import com.intellij.database.script.generator.dml.ValuesWhereClause
import com.intellij.database.util.DbImplUtil

class MongoInsertRowsGenerator(task: InsertRowsTask, val dbms: Dbms) : DmlGenerator<List<RowUpdateData>, InsertRowsTask>(task) {
  override fun generate(): List<RowUpdateData> {
    val dialect = DbImplUtil.getDatabaseDialect(dbms)
    val sqlBuilder = OffsetSavingBuilder(DbImplUtil.createBuilderForUIExec(dialect))
    val id = 0
    val data: MutableList<RowUpdateData> = mutableListOf<RowUpdateData>()
    // One equality operation set is shared by every cell triple, because each cell becomes a
    // field-equals-value pair.
    val equalsOperation = setOf(EqualsPredicateOperation())
    for (mutation in task.mutations) {
      dbCollection(dbms, sqlBuilder, task.table.getName()).symbol(".").plain("insertOne").inParenth {
        // Cells marked UNSET are dropped and never appear in the document. A null cell becomes
        // NullPredicateValue and any other value becomes ObjectPredicateValue.
        generateWhere(dbms, ValuesWhereClause(
          mutation.data.mapNotNull { datum ->
            if (datum.`object` == ReservedCellValue.UNSET) null
            else Triple(ConsumerColumnRef(datum.getColumn()),
                        datum.`object`?.let { ObjectPredicateValue(it) } ?: NullPredicateValue,
                        equalsOperation)
          }, "AND", null), sqlBuilder, task)
      }
      // Reads the offsets and statement before clear on the next line, which would otherwise
      // discard them.
      data.add(RowUpdateData(RowQueryData(emptyList(), sqlBuilder.offsets, sqlBuilder.statement, 0), 1))
      sqlBuilder.clear()
    }
    return data
  }
}
