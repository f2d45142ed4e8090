/*
 * Attaches index column rows to the indices of one schema. Consecutive rows with the same index id
 * are buffered; when the id changes, the buffer is applied to the cached index, cleared, and the
 * next index is looked up. A run is only grouped while the id stays the same between adjacent
 * rows.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.base.introspector.IdCache
import com.intellij.database.dialects.postgresgreenplumbase.introspector.PgGPlumBaseIntroQueries.OneIndexColumn
import com.intellij.database.dialects.postgresgreenplumbase.introspector.PgGPlumIntrospectorBase.PgGPlumBaseSchemaRetriever
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseIndex
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSchema
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.families.ModFamily

internal class IndexColumnsLoader(
  private val introspector: PgGPlumIntrospectorBase,
  private val retriever: PgGPlumBaseSchemaRetriever
) : (PgGPlumBaseSchema) -> Unit {

  override fun invoke(schema: PgGPlumBaseSchema) {
    // Families of the indices that got columns; they are sorted once all rows are applied
    val affectedIndexFamilies = HashSet<ModFamily<out BasicModElement>>()

    val idxCache = IdCache<PgGPlumBaseIndex>()
    val columns = ArrayList<OneIndexColumn>()

    retriever.performQueryHandleEachRow(introspector.queries.retrieveIndexColumns) { ind ->
      val id = ind.index_id

      // Matching is against the cached index, so while the cache is null no row matches and each
      // one repeats the lookup.
      if (idxCache.v?.objectId == id) {
        columns += ind
        return@performQueryHandleEachRow
      }

      idxCache.v?.let {
        retriever.applyIndexColumns(it, columns)
      }
      columns.clear()

      // An index missing from the database or owned by another schema resolves to null, so its
      // buffered rows are never applied.
      val obj = schema.database?.let { db ->
        (db.findIdentifiedElement(id) as? PgGPlumBaseIndex)?.takeIf { it.schema == schema }
      }?.also { affectedIndexFamilies += it.parentFamily as ModFamily<out BasicModElement> }
      idxCache.v = obj

      columns += ind
    }

    // Flushes the last run, since no later id change triggers it.
    idxCache.v?.let {
      retriever.applyIndexColumns(it, columns)
    }

    affectedIndexFamilies.forEach { it.sort() }
  }
}
