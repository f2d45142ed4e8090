/*
 * Buffers role grant rows in the enclosing RoleGrantsLambda and applies the buffer for a role id
 * whenever the incoming id differs, so grants are grouped only across consecutive rows with the
 * same id.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoot
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRoleGrant

internal class RoleGrantCollector(private val outer: RoleGrantsLambda, private val root: PgGPlumBaseRoot) : (PgGPlumBaseIntroQueries.OneRoleGrant) -> Unit {

  override fun invoke(g: PgGPlumBaseIntroQueries.OneRoleGrant) {
    // a new role id starts: apply the grants collected for the previous one
    if (g.id != outer.id.element) {
      outer.introspector.applyRoleGrants(root, outer.id.element, outer.grants)
      outer.id.element = g.id
    }

    outer.grants += PgRoleGrant(g.role_id, g.admin_option)
  }
}
