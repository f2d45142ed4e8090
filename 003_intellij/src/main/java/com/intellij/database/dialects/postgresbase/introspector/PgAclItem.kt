package com.intellij.database.dialects.postgresbase.introspector

import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant
import com.intellij.database.script.generator.NamingService
import com.intellij.lexer.Lexer

/**
 * An item of a PostgreSQL ACL, {@code grantee=privileges/grantor}: the grantee (empty for PUBLIC), the grantor, and
 * each privilege's letter with whether it may be granted on (a {@code *} after the letter).
 */
class PgAclItem(val grantee: String, val grantor: String, val privileges: List<Pair<Char, Boolean>>) {
  /** One grant of the object (of the columns at the positions, when there are) for each privilege of the item. */
  fun toGrants(objectId: Long, grants: MutableList<in PgObjectGrant>, subs: IntArray = IntArray(0)) {
    // One grant per letter, in the item's order. A letter missing from PRIVILEGES keeps its own
    // letter as the privilege name.
    for ((letter, grantOption) in privileges) {
      // PgObjectGrant clones subs, so one array, including the shared empty default, can serve
      // every grant.
      grants += PgObjectGrant(objectId, subs, grantee, grantor, PRIVILEGES[letter] ?: letter.toString(), grantOption)
    }
  }

  companion object {
    /** The privileges of PostgreSQL's ACL letters. */
    val PRIVILEGES = mapOf('r' to "SELECT", 'w' to "UPDATE", 'a' to "INSERT", 'd' to "DELETE", 'D' to "TRUNCATE",
                           'x' to "REFERENCES", 't' to "TRIGGER", 'X' to "EXECUTE", 'U' to "USAGE", 'C' to "CREATE",
                           'c' to "CONNECT", 'T' to "TEMPORARY", 's' to "SET", 'A' to "ALTER SYSTEM", 'm' to "MAINTAIN")

    /** The item of the text, its names unquoted by the naming service; null when the text is not an ACL item. */
    fun parse(lexer: Lexer, ns: NamingService, text: String): PgAclItem? {
      // Quoted names come out as one token, so an = or / inside quotes cannot be mistaken for a
      // separator.
      val tokens = ArrayList<String>()
      lexer.start(text)
      while (lexer.tokenType != null) {
        tokens += lexer.tokenText
        lexer.advance()
      }
      val eq = tokens.indexOf("=")
      val slash = tokens.indexOf("/")
      // Shape check. For "reader=r/owner" the tokens are reader, =, r, /, owner: eq 1, slash 3 =
      // eq + 2 = size - 2. "=r/owner" gives eq 0 (PUBLIC). "reader=/owner" has no letters token,
      // so slash is 2, not 3, and the result is null.
      if (eq !in 0..1 || slash != eq + 2 || slash != tokens.size - 2) return null
      // No token before = means PUBLIC, kept as the empty grantee.
      val grantee = if (eq == 0) "" else ns.unquoteIdentifier(tokens[0])
      val letters = tokens[eq + 1]
      val privileges = ArrayList<Pair<Char, Boolean>>()
      // A * marks the letter before it. "r*w" gives r with the grant option and w without. A
      // leading * is skipped with no effect.
      for ((i, c) in letters.withIndex()) {
        if (c == '*') continue
        // One unknown letter rejects the whole item rather than dropping just that letter.
        if (c !in PRIVILEGES) return null
        privileges += c to (letters.getOrNull(i + 1) == '*')
      }
      return PgAclItem(grantee, ns.unquoteIdentifier(tokens[slash + 1]), privileges)
    }
  }
}
