package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoot
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRoleGrant

/** Takes the rows of role memberships for the function: collects them into its role id and grants. */
internal class RoleGrantsCallback(function: RetrieveRoleGrantsFunction, root: PgGPlumBaseRoot) : (PgGPlumBaseIntroQueries.OneRoleGrant) -> Unit {
  /**
   * Unchecked: the list must hold only PgRoleGrant, as the ArrayList retrieveRoleGrants builds
   * does.
   */
  @Suppress("UNCHECKED_CAST")
  private val collector = RoleGrantCollector(RoleGrantsLambda(function.base, function.id, function.grants as MutableList<PgRoleGrant>), root)

  override fun invoke(g: PgGPlumBaseIntroQueries.OneRoleGrant) = collector(g)
}
