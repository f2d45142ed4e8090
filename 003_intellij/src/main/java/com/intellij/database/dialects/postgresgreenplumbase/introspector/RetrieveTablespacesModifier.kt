/*
 * Updates a root's tablespaces from query rows: existing children are marked sync-pending, each
 * row renews a tablespace by id and name and copies its fields, and the collection is then pruned
 * and sorted.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoot
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTablespace
import com.intellij.database.model.ModelModifier

/**
 * @see PgGPlumIntrospectorBase.retrieveTablespaces
 */
internal class RetrieveTablespacesModifier<E>(
  private val oneTablespaces: List<PgGPlumBaseIntroQueries.OneTablespace>,
) : ModelModifier<PgGPlumBaseRoot> {
  override fun perform(it: PgGPlumBaseRoot) {
    val tablespaces = it.tablespaces
    tablespaces.markChildrenAsSyncPending()
    for (tablespace in oneTablespaces) {
      val pgTablespace = tablespaces.renew(tablespace.id, tablespace.name) as PgGPlumBaseTablespace
      pgTablespace.stateNumber = tablespace.state_number
      pgTablespace.comment = tablespace.comment
      pgTablespace.owner = tablespace.owner
      pgTablespace.location = tablespace.location
      // A null options array becomes an empty list.
      pgTablespace.options = tablespace.options?.asList() ?: emptyList()
    }
    // Removes children still marked pending, which depends on the marking done before the loop.
    tablespaces.removeSyncPendingChildren()
    tablespaces.sort()
  }
}
