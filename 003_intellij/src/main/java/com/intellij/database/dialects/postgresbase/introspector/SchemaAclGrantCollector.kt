/*
 * Replaces one schema object's own grants with grants parsed from its ACL strings, leaving its
 * sub-grants in place.
 */
package com.intellij.database.dialects.postgresbase.introspector

import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant
import com.intellij.database.script.generator.NamingService
import com.intellij.lexer.Lexer

private class SchemaAclGrantCollector(
  private val introspector: PgIntrospectorBase,
  private val newGrants: MutableList<PgObjectGrant>,
  private val lexer: Lexer,
  private val ns: NamingService
) : Function1<PgBaseIntroQueries.OneAcl, Unit> {

  override operator fun invoke(acl: PgBaseIntroQueries.OneAcl) {
    // Only grants that are not sub-grants are removed, so a null ACL array leaves just the
    // sub-grants.
    newGrants.removeIf { grant: PgObjectGrant -> (grant.objectId == acl.object_id) && !grant.isSub() }
    // Strings that cannot be parsed are skipped.
    acl.acl?.forEach { s ->
      introspector.parseAclItem(lexer, ns, s)?.let { item ->
        item.toGrants(acl.object_id, newGrants)
      }
    }
  }
}
