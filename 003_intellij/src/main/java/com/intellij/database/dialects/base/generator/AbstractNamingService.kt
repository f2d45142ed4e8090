package com.intellij.database.dialects.base.generator

import com.intellij.database.Dbms
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.generator.NamingService
import com.intellij.database.util.Casing
import com.intellij.sql.dialects.SqlLanguageDialect
import java.util.regex.Pattern

abstract class AbstractNamingService : NamingService {
  val dbms: Dbms
  val namePattern: Pattern
  val plainNamePattern: Pattern
  val casing: Casing

  constructor(dbms: Dbms, namePattern: Pattern, casing: Casing) {
    this.dbms = dbms
    this.namePattern = namePattern
    // With a single pattern, pure and plain checks match the same names.
    plainNamePattern = namePattern
    this.casing = casing
  }

  constructor(dbms: Dbms, namePattern: Pattern, plainNamePattern: Pattern, casing: Casing) {
    this.dbms = dbms
    this.namePattern = namePattern
    this.plainNamePattern = plainNamePattern
    this.casing = casing
  }

  private val reservedWords: Set<String?>
    get() = if (this.dbms == Dbms.UNKNOWN) {
      setOf()
    }
    else SqlLanguageDialect.EP.forDbms(this.dbms)!!.getReservedKeywords()

  open fun getOpeningQuote(): Char {
    return this.getOpeningQuotes()[0]
  }

  open fun getClosingQuote(): Char {
    return this.getClosingQuotes()[0]
  }

  open fun getOpeningQuotes(): String {
    return "\""
  }

  open fun getClosingQuotes(): String {
    return "\""
  }

  override fun getDefaultCasing(): Casing {
    return this.casing
  }

  final override fun catToScript(catName: String, kind: ObjectKind?): String {
    return catToScript(catName, kind, null as String?)
  }

  final override fun catToScript(catName: String, kind: ObjectKind?, openingQuotes: String?): String {
    // A name is left bare only when it matches the pure pattern and is not reserved, e.g. "emp"
    // stays, "select" is quoted.
    return if (isPure(catName) && !reservedWords.contains(catName)) catName
    else enquote(catName, kind, openingQuotes)
  }

  final override fun catToScript(catName: String, kind: ObjectKind?, plain: Boolean): String {
    return catToScript(catName, kind, plain, null)
  }

  final override fun catToScript(catName: String, kind: ObjectKind?, plain: Boolean, openingQuotes: String?): String {
    // When plain and quoted casing are equal, the plain pattern is used even if plain is false.
    return if (skipQuoting(catName, plain)) catName else enquote(catName, kind, openingQuotes)
  }

  override fun isQuoted(scrName: String): Boolean {
    if (scrName.length < 2) return false

    val opIndex = getOpeningQuotes().indexOf(scrName.first())
    if (opIndex == -1) return false

    // Opening and closing quotes pair by index, so "[x]" counts as quoted only if '[' and ']'
    // share a position.
    return scrName.last() == getClosingQuotes()[opIndex]
  }

  override fun unquoteIdentifier(scrName: String): String {
    if (!isQuoted(scrName)) return scrName

    val quote = scrName.last()
    val s = scrName.substring(1, scrName.length - 1)
    // Doubled closing quotes inside the name collapse to one, reversing the escaping done by
    // enquote.
    return s.replace(quote.toString() + quote, quote.toString())
  }

  final override fun enquote(scrName: String, kind: ObjectKind?): String {
    return enquote(scrName, kind, null as String?)
  }

  override fun enquote(scrName: String, kind: ObjectKind?, openingQuotes: String?): String {
    var idx = -1
    // Tries the requested opening quotes in order, or all known ones, ignoring any not recognized.
    for (i in if (openingQuotes != null) openingQuotes.map { getOpeningQuotes().indexOf(it) } else getOpeningQuotes().indices) {
      if (i == -1) continue
      if (idx == -1) idx = i
      // Prefers the first pair whose closing quote does not occur in the name, avoiding escaping.
      if (!scrName.contains(getClosingQuotes().get(i))) return enquote(scrName, this.getOpeningQuotes().get(i), getClosingQuotes()
        .get(i))
    }
    // If every candidate appears in the name, the first valid requested pair is used, else the
    // first known pair.
    if (idx == -1) idx = 0
    return enquote(scrName, getOpeningQuotes().get(idx), getClosingQuotes().get(idx))
  }

  protected open fun enquote(name: String, op: Char, cl: Char): String {
    // The closing quote is doubled, e.g. a"b becomes "a""b".
    val s = name.replace(cl.toString(), cl.toString() + cl)
    return op.toString() + s + cl
  }

  private fun skipQuoting(name: String, plain: Boolean): Boolean {
    return isValidPlain(name, plain || casing.plain == casing.quoted)
  }

  open fun isPlain(name: String, plain: Boolean): Boolean {
    val pattern = aptPattern(plain)
    return pattern.toRegex().matches(name)
  }

  override fun isPlain(name: String): Boolean {
    return plainNamePattern.toRegex().matches(name)
  }

  open fun isPure(name: String): Boolean {
    return namePattern.toRegex().matches(name)
  }

  open fun canScript(name: String): Boolean {
    return isPlain(name) && !reservedWords.contains(name)
  }

  private fun isValidPlain(name: String, plain: Boolean): Boolean {
    return isPlain(name, plain) && !reservedWords.contains(name)
  }

  private fun aptPattern(plain: Boolean): Pattern {
    return if (plain) plainNamePattern else namePattern
  }

  override fun toString(): String {
    return javaClass.getSimpleName() + ":\n\tdbms: " + dbms + "\n\tcasing: " + casing + "\n\tpure pattern: " + namePattern + " \n\tplain pattern: " + plainNamePattern + '\n'
  }

  companion object {
    /**
     * A name pattern: a letter or `_`, then letters, digits, `_` and `$`. [letters] is the class of letters: empty for
     * any letter, or starting with `&&` for any letter narrowed by it (`&&[^\\p{IsUpper}]`: no upper-case letter).
     */
    @JvmStatic
    fun pattern(letters: String): Pattern {
      val letter = if (letters.isEmpty() || letters.startsWith("&&")) "\\p{IsAlphabetic}$letters" else letters
      return Pattern.compile("[_$letter][_\\d\$$letter]*")
    }
  }
}
