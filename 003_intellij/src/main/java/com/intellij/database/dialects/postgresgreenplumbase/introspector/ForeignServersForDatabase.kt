/*
 * Splits the queried foreign server rows by wrapper id and passes each group to
 * ForeignServerGroupApplier, so each wrapper is updated and sorted once.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.introspector.PgGPlumBaseIntroQueries.OneForeignServer
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDatabase

internal class ForeignServersForDatabase(private val servers: List<OneForeignServer>) : (PgGPlumBaseDatabase) -> Unit {
  override fun invoke(db: PgGPlumBaseDatabase) {
    servers.groupBy { it.fdw_id }
      .forEach(ForeignServerGroupApplier(db))
  }
}
