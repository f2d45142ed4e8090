/*
 * Replaces all stored grants of one database object with grants parsed from its ACL strings.
 */
package com.intellij.database.dialects.postgresbase.introspector

import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant
import com.intellij.database.script.generator.NamingService
import com.intellij.lexer.Lexer

private class DatabaseAclGrantCollector(
  private val introspector: PgIntrospectorBase,
  private val newGrants: MutableList<PgObjectGrant>,
  private val lexer: Lexer,
  private val ns: NamingService
) : Function1<PgBaseIntroQueries.OneAcl, Unit> {

  override operator fun invoke(acl: PgBaseIntroQueries.OneAcl) {
    // Sub-grants are removed too, unlike in the schema collector, so a null ACL array leaves the
    // object with no grants.
    newGrants.removeIf { grant: PgObjectGrant -> grant.objectId == acl.object_id }
    // Strings that the parser returns null for add nothing.
    acl.acl?.forEach { s ->
      introspector.parseAclItem(lexer, ns, s)?.let { item ->
        item.toGrants(acl.object_id, newGrants)
      }
    }
  }
}
