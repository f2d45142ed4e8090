/*
 * Creates index elements for one schema from the index query: each row is placed under its table
 * or view, and the created index gets its state number, unique and primary flags, condition, and
 * access method and tablespace ids.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.introspector.PgGPlumIntrospectorBase.PgGPlumBaseSchemaRetriever
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSchema
import com.intellij.util.text.nullize

internal class IndicesLoader(
  private val introspector: PgGPlumIntrospectorBase,
  private val retriever: PgGPlumBaseSchemaRetriever
) : (PgGPlumBaseSchema) -> Unit {

  override fun invoke(schema: PgGPlumBaseSchema) {
    retriever.performQueryHandleEachRow(introspector.queries.retrieveIndices) { ind ->
      val tableOrView = retriever.getTableOrView(schema, ind.table_kind, ind.table_id) ?: return@performQueryHandleEachRow
      retriever.createIndex(tableOrView, ind)?.also { i ->
        i.stateNumber = ind.state_number
        i.isUnique = ind.is_unique
        i.isPrimary = ind.is_primary
        // Blank or whitespace-only conditions are stored as null.
        i.condition = ind.condition.nullize(true)
        // a zero id means there is no reference
        i.accessMethodId = if (ind.access_method_id == 0L) Long.MIN_VALUE else ind.access_method_id
        i.tablespaceId = if (ind.tablespace_id == 0L) Long.MIN_VALUE else ind.tablespace_id
      }
    }
  }
}
