package com.intellij.sql.dialects.db2;

import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokenType;

/** Db2 tokens and node types beyond the common ones. */
public interface Db2Types {
  /** The {@code ..} of a method reference ({@code expr..method()}). */
  SqlTokenType DB2_DOUBLE_DOT = new SqlTokenType("..");
  /**
   * Keywords of the embedded compound statement, created new here.
   */
  SqlKeywordTokenType DB2_ATOMIC = new SqlKeywordTokenType("atomic");
  SqlKeywordTokenType DB2_COMPOUND = new SqlKeywordTokenType("compound");
  SqlKeywordTokenType DB2_STATEMENTS = new SqlKeywordTokenType("statements");
  /**
   * These are the same objects as the reserved keywords, not new tokens; a fresh
   * SqlKeywordTokenType would be a distinct token type.
   */
  SqlKeywordTokenType DB2_DO = Db2ReservedKeywords.DB2_DO;
  SqlKeywordTokenType DB2_STATIC = Db2ReservedKeywords.DB2_STATIC;
  SqlKeywordTokenType DB2_WHILE = Db2ReservedKeywords.DB2_WHILE;

  /** A compound statement of embedded SQL: {@code BEGIN COMPOUND {ATOMIC|NOT ATOMIC} STATIC … END COMPOUND}. */
  SqlCompositeElementType DB2_SQL_EMBEDDED_STATEMENT = new SqlCompositeElementType("DB2_SQL_EMBEDDED_STATEMENT");
}
