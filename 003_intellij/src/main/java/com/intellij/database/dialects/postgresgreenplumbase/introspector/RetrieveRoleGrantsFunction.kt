/*
 * Queries role grants for a root, then hands the root, id.element and grants to applyRoleGrants.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoot
import com.intellij.database.layoutedQueries.DBTransaction
import kotlin.jvm.internal.Ref

/**
 * @see PgGPlumIntrospectorBase.retrieveRoleGrants
 */
internal class RetrieveRoleGrantsFunction(
  val base: PgGPlumIntrospectorBase,
  private val tran: DBTransaction,
  val id: Ref.LongRef,
  val grants: java.util.ArrayList<*>,
) : (PgGPlumBaseRoot) -> Unit {
  override fun invoke(r: PgGPlumBaseRoot) {
    base.queries.processRoleGrants(tran, RoleGrantsCallback(this, r))
    // Runs only after the query pass, whose callback is given this object and so can reach id and
    // grants.
    base.applyRoleGrants(r, id.element, grants)
  }
}
