package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoot
import com.intellij.database.layoutedQueries.DBTransaction
import kotlin.jvm.internal.Ref

/**
 * @see PgGPlumIntrospectorBase.retrieveRoleGrants
 */
internal class RetrieveRoleGrantsFunction(
  private val base: PgGPlumIntrospectorBase,
  private val tran: DBTransaction,
  private val id: Ref.LongRef,
  private val grants: java.util.ArrayList<*>,
) : (PgGPlumBaseRoot) -> Unit {
  override fun invoke(r: PgGPlumBaseRoot) {
    // Grants are collected through the callback first, so the apply step on the next line sees the
    // filled id and grants list; swapping these two calls would apply nothing.
    base.queries_2.processRoleGrants(tran, RoleGrantsCallback(this, r))
    base.applyRoleGrants(r as MR, id.element, grants)
  }
}
