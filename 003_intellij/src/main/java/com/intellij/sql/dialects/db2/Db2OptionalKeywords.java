/*
 * Eight Db2 keyword token types that the grammar may also accept as plain names.
 */
package com.intellij.sql.dialects.db2;

import com.intellij.sql.psi.SqlKeywordTokenType;

/** Db2 keywords that may still be used as names. */
public interface Db2OptionalKeywords {
  /**
   * Each constant wraps its word in lower case and is named with the word in upper case after a
   * DB2_ prefix.
   */
  SqlKeywordTokenType
    DB2_CONCAT = new SqlKeywordTokenType("concat"), DB2_DEFINITION = new SqlKeywordTokenType("definition"),
    DB2_LIMIT = new SqlKeywordTokenType("limit"), DB2_MATCHED = new SqlKeywordTokenType("matched"),
    DB2_MERGE = new SqlKeywordTokenType("merge"), DB2_OFFSET = new SqlKeywordTokenType("offset"),
    DB2_ONLY = new SqlKeywordTokenType("only"), DB2_REPLACE = new SqlKeywordTokenType("replace");
}
