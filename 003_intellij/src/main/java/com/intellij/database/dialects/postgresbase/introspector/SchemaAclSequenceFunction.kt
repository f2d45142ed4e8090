/*
 * Expands one column ACL row into pairs of column position and parsed ACL item.
 */
package com.intellij.database.dialects.postgresbase.introspector

import com.intellij.database.script.generator.NamingService
import com.intellij.lexer.Lexer

import kotlin.sequences.Sequence
import kotlin.sequences.emptySequence

private class SchemaAclSequenceFunction(
  private val introspector: PgIntrospectorBase,
  private val lexer: Lexer,
  private val ns: NamingService
) : Function1<PgBaseIntroQueries.AttrAcl, Sequence<Pair<Int, PgAclItem>>> {

  override operator fun invoke(a: PgBaseIntroQueries.AttrAcl): Sequence<Pair<Int, PgAclItem>> {
    // Unparseable strings are dropped, and a null array gives an empty sequence, so position 3
    // with one parseable string yields the single pair (3, item).
    return a.acl?.asSequence()?.mapNotNull { s -> introspector.parseAclItem(lexer, ns, s) }?.map { item: PgAclItem -> (a.attr_position.toInt() to item) }
           ?: emptySequence()
  }
}
