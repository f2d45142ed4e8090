/*
 * Supplies Couchbase DML generation. Select tasks and key-based selects get Couchbase generators,
 * and every other task falls back to the base helper. Row ids are emitted as meta().id.
 */
package com.intellij.database.dialects.couchbase

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.BaseDmlHelper
import com.intellij.database.dialects.base.generator.dml.DmlGenerator
import com.intellij.database.dialects.couchbase.generator.dml.CouchbaseSelectGenerator
import com.intellij.database.dialects.couchbase.generator.dml.CouchbaseSelectUsingKeysGenerator
import com.intellij.database.script.generator.dml.DmlTask
import com.intellij.database.script.generator.dml.SelectTask
import com.intellij.database.script.generator.dml.SelectUsingKeys
import com.intellij.database.util.DdlBuilder

class CouchbaseDmlHelper(dbms: Dbms) : BaseDmlHelper(dbms) {

  /**
   * The when yields a generator of unchecked type, so the as? cast narrows it to the requested
   * output type. A failed cast gives null instead of throwing.
   */
  override fun <OUT : Any> getGenerator(task: DmlTask<out OUT>): DmlGenerator<OUT, DmlTask<OUT>>? = when (task) {
    is SelectTask -> CouchbaseSelectGenerator(task, dbms, this)
    is SelectUsingKeys -> CouchbaseSelectUsingKeysGenerator(task, dbms, this)
    else -> super.getGenerator(task)
  } as? DmlGenerator<OUT, DmlTask<OUT>>

  override fun appendRowId(builder: DdlBuilder, alias: String): DdlBuilder {
    // Appends a comma, a space and meta().id, so a select list gains the document key as an extra
    // column.
    return builder.symbol(",").space().plain("meta().id")
  }

}
