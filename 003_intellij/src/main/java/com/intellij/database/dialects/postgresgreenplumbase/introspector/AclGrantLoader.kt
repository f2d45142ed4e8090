/*
 * Loads object ACLs for a root: each ACL item of every row becomes grants for that row's object
 * id, and all collected grants are merged into the root's grants in one step after the query.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoot
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.script.generator.getNamingService

internal class AclGrantLoader(private val introspector: PgGPlumIntrospectorBase, private val tran: DBTransaction) : (PgGPlumBaseRoot) -> Unit {

  override fun invoke(r: PgGPlumBaseRoot) {
    val lexer = introspector.sqlHelper.createLexer()
    val ns = getNamingService(introspector.dbms, introspector.model)
    val newGrants = mutableListOf<PossibleGrant>()
    introspector.queries.processObjectAcls(tran, r, null as Long?) { acl ->
      acl.acl?.forEach {
        val item = introspector.parseAclItem(lexer, ns, it)
        // Items the introspector cannot parse come back null and add no grants.
        item?.toGrants(acl.object_id, newGrants)
      }
    }
    r.grants = r.grants.with(newGrants)
  }
}
