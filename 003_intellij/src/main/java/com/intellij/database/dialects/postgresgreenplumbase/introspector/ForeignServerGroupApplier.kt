/*
 * Applies one group of foreign server rows that share a wrapper id: each row renews a server in
 * that wrapper by id and name and copies its state, options, type, version and owner, then the
 * wrapper's server list is sorted once.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.introspector.PgGPlumBaseIntroQueries.OneForeignServer
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDatabase
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseForeignServer
import java.util.function.BiConsumer

internal class ForeignServerGroupApplier(private val db: PgGPlumBaseDatabase) :
  BiConsumer<Long, List<OneForeignServer>> {
  override fun accept(fdw_id: Long, groupedServers: List<OneForeignServer>) {
    // A group whose wrapper is not in the model is dropped without error.
    val fdw = db.foreignDataWrappers.getByObjectId(fdw_id) ?: return
    val foreignServers = fdw.foreignServers
    groupedServers.forEach { s ->
      val server = foreignServers.renew(s.id, s.name) as PgGPlumBaseForeignServer
      server.stateNumber = s.state_number
      server.options = s.options.toList()
      server.type = s.type
      server.version = s.version
      server.owner = s.ownerName
    }
    foreignServers.sort()
  }
}
