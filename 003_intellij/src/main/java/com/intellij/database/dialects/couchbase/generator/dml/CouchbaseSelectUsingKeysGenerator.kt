/*
 * Writes a N1QL select of the documents with the given keys into the task's output builder. It
 * emits the columns through the helper, the row id when asked, and the from clause under one
 * alias, then USE KEYS with a bracketed list of quoted keys.
 */
package com.intellij.database.dialects.couchbase.generator.dml

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.BaseDmlHelper
import com.intellij.database.dialects.base.generator.dml.DmlGenerator
import com.intellij.database.script.generator.dml.SelectUsingKeys
import com.intellij.database.script.generator.dml.queryColumns
import com.intellij.database.util.DdlBuilder

/** The documents with the keys: {@code SELECT t.*, meta().id FROM bucket t USE KEYS ["k1", "k2"]}. */
class CouchbaseSelectUsingKeysGenerator(task: SelectUsingKeys, private val dbms: Dbms, private val helper: BaseDmlHelper)
  : DmlGenerator<DdlBuilder, SelectUsingKeys>(task) {
  override fun generate(): DdlBuilder {
    val builder = task.output
    val alias = task.alias ?: "t"
    builder.keyword("SELECT").space()
    helper.generate(queryColumns(task.columns).table(task.table).alias(alias).build(builder))
    if (task.appendRowId) helper.appendRowId(builder, alias)
    builder.space()
    helper.appendFromTable(builder, task.table, alias)
    builder.space().keywords("USE", "KEYS").space().symbol("[")
    // Keys after the first are preceded by a comma and a space. An empty key list writes USE KEYS
    // [].
    task.keys.forEachIndexed { i, key ->
      if (i > 0) builder.symbol(",").space()
      // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
      // not doubled again. For example, a"b becomes "a\"b" and c\ becomes "c\\".
      builder.literal("\"" + key.replace("\\", "\\\\").replace("\"", "\\\"") + "\"")
    }
    return builder.symbol("]")
  }
}
