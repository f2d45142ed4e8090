/*
 * Tests names against regex patterns for an unknown DBMS with mixed casing, and offers three stock
 * name patterns.
 */
package com.intellij.database.dialects.generic.naming

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractNamingService
import com.intellij.database.model.CasingProvider
import java.util.regex.Pattern

class GenericNamingService constructor(
  aptNamePattern: Pattern,
  aptPlainNamePattern: Pattern,
) : AbstractNamingService(
  Dbms.UNKNOWN,
  aptNamePattern,
  aptPlainNamePattern,
  CasingProvider.MIXED_CASING
) {
  override fun isPure(name: String): Boolean {
    // The whole name must match, not just a prefix; the plain pattern applies only when plain and
    // quoted casing are equal, otherwise the general name pattern does.
    return name.matches((if (casing.plain == casing.quoted) plainNamePattern else namePattern).toRegex())
  }

  companion object {
    /**
     * A letter comes first, then letters, digits or underscores, so "a_1" matches and "_a" does
     * not.
     */
    val aptMixedCaseNamePattern: Pattern = Pattern.compile("\\p{IsAlphabetic}[\\p{IsAlphabetic}\\d_]*")

    val aptLowerCaseNamePattern: Pattern = Pattern.compile("\\p{IsLower}[\\p{IsLower}\\d_]*")

    val aptUpperCaseNamePattern: Pattern = Pattern.compile("\\p{IsUpper}[\\p{IsUpper}\\d_]*")
  }
}
