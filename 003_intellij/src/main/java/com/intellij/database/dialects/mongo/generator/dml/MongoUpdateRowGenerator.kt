/*
 * Writes a single Mongo updateOne call into the task's builder. The filter comes from the task's
 * where clause and is followed by an update document that combines the unset and set actions. The
 * finished statement is wrapped as the right side of an Either with no parameters and no offsets.
 */
package com.intellij.database.dialects.mongo.generator.dml

import com.intellij.database.Dbms
import com.intellij.database.dataSource.connection.Either
import com.intellij.database.datagrid.mutating.RowQueryData
import com.intellij.database.dialects.base.generator.dml.DmlGenerator
import com.intellij.database.dialects.mongo.inCurly
import com.intellij.database.dialects.mongo.inParenth
import com.intellij.database.script.generator.dml.UpdateRowTask
import com.intellij.database.script.generator.dml.whereClause
import com.intellij.openapi.util.Ref

class MongoUpdateRowGenerator(task: UpdateRowTask, private val dbms: Dbms) : DmlGenerator<Either<String, RowQueryData>, UpdateRowTask>(task) {
  override fun generate(): Either<String, RowQueryData> = task.builder.apply {
    dbCollection(dbms, this, task.table.name).symbol(".").plain("updateOne").inParenth {
      // The where clause is converted with a fresh empty list and Ref before generateWhere renders
      // it.
      generateWhere(dbms,
                    task.whereClause.whereClause(arrayListOf(), dbms, Ref()),
                    this,
                    task)
      // listOfNotNull drops either generator's null result, so the update document holds only the
      // actions that were produced.
      val actions = listOfNotNull(generateUnset(this, task.newData), generateSet(dbms, task))
      symbol(",").space().inCurly(false, actions)
    }
  }.let {
    Either.right(RowQueryData(emptyList(), IntArray(0), it.statement))
  }
}
