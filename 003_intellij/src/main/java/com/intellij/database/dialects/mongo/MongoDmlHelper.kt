/*
 * Picks the MongoDB generator for a data editor task. Select, insert-rows and update-row tasks go
 * to the Mongo generators, and any other task goes to the base helper. Each Mongo generator is
 * given the task and the dbms passed to the constructor.
 */
package com.intellij.database.dialects.mongo

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.BaseDmlHelper
import com.intellij.database.dialects.base.generator.dml.DmlGenerator
import com.intellij.database.dialects.mongo.generator.dml.MongoInsertRowsGenerator
import com.intellij.database.dialects.mongo.generator.dml.MongoSelectGenerator
import com.intellij.database.dialects.mongo.generator.dml.MongoUpdateRowGenerator
import com.intellij.database.script.generator.dml.DmlTask
import com.intellij.database.script.generator.dml.InsertRowsTask
import com.intellij.database.script.generator.dml.SelectTask
import com.intellij.database.script.generator.dml.UpdateRowTask

/** The data editor's statements for MongoDB, written as shell calls by the Mongo generators. */
class MongoDmlHelper(dbms: Dbms) : BaseDmlHelper(dbms) {
  /**
   * The cast through as? is unchecked, hence the suppression. If the chosen result is not a
   * DmlGenerator, or super returns null, the method returns null rather than throwing.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <OUT> getGenerator(task: DmlTask<out OUT>): DmlGenerator<OUT, DmlTask<OUT>>? = when (task) {
    is SelectTask -> MongoSelectGenerator(task, dbms)
    is InsertRowsTask -> MongoInsertRowsGenerator(task, dbms)
    is UpdateRowTask -> MongoUpdateRowGenerator(task, dbms)
    else -> super.getGenerator(task)
  } as? DmlGenerator<OUT, DmlTask<OUT>>
}
