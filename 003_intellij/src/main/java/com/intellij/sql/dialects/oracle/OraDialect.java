/*
 * Supplies the single Oracle dialect: its DBMS plus two case-insensitive, read-only keyword sets
 * built once when the class initializes. The keyword set is built from the reserved words' text
 * with PL/SQL words appended, so it holds every reserved word. KEYWORDS must stay declared after
 * RESERVED, since its initializer reads RESERVED.
 */
package com.intellij.sql.dialects.oracle;

import com.intellij.database.Dbms;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/** The SQL dialect of Oracle: SQL with PL/SQL. */
public final class OraDialect extends SqlLanguageDialectEx {
  public static final OraDialect INSTANCE = new OraDialect();

  /** Oracle SQL's reserved words. */
  private static final Set<String> RESERVED = words(
    "access add all alter and any as asc audit between by char check cluster column comment compress connect create current " +
    "date decimal default delete desc distinct drop else exclusive exists file float for from grant group having identified " +
    "immediate in increment index initial insert integer intersect into is level like lock long maxextents minus mlslabel mode " +
    "modify noaudit nocompress not nowait null number of offline on online option or order pctfree prior public raw rename " +
    "resource revoke row rowid rownum rows select session set share size smallint start successful synonym sysdate table then " +
    "to trigger uid union unique update user validate values varchar varchar2 view whenever where with");

  /** The reserved words, with PL/SQL's on top: none of them may name anything in PL/SQL code. */
  private static final Set<String> KEYWORDS = words(String.join(" ", RESERVED) +
    " begin case close constant cursor declare end exception exit fetch function goto if loop open package procedure raise " +
    "return type when while");

  private OraDialect() {
    super("Oracle");
  }

  /**
   * Splits on single spaces into a TreeSet ordered by CASE_INSENSITIVE_ORDER, so
   * contains("SELECT") and contains("select") both match and a repeated word is kept once; "a A b"
   * gives two entries. Two adjacent spaces in the text would add an empty word. The returned view
   * rejects changes.
   */
  private static Set<String> words(String text) {
    Set<String> words = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    Collections.addAll(words, text.split(" "));
    return Collections.unmodifiableSet(words);
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.ORACLE;
  }

  @Override
  public @NotNull Set<String> getReservedKeywords() {
    // The same shared set on every call.
    return RESERVED;
  }

  @Override
  public @NotNull Set<String> getKeywords() {
    return KEYWORDS;
  }
}
