// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** Keywords that every SQL dialect has. */
public interface SqlCommonKeywords {
  /**
   * Keyword token types, each named by its keyword in lower case; this stub declares only these
   * few, unlike the real interface.
   */
  SqlKeywordTokenType SQL_AND = new SqlKeywordTokenType("and");
  SqlKeywordTokenType SQL_BEGIN = new SqlKeywordTokenType("begin");
  SqlKeywordTokenType SQL_COLLATE = new SqlKeywordTokenType("collate");
  SqlKeywordTokenType SQL_END = new SqlKeywordTokenType("end");
  SqlKeywordTokenType SQL_FOR = new SqlKeywordTokenType("for");
  SqlKeywordTokenType SQL_IF = new SqlKeywordTokenType("if");
  SqlKeywordTokenType SQL_IN = new SqlKeywordTokenType("in");
  SqlKeywordTokenType SQL_IS = new SqlKeywordTokenType("is");
  SqlKeywordTokenType SQL_LIKE = new SqlKeywordTokenType("like");
  SqlKeywordTokenType SQL_LOOP = new SqlKeywordTokenType("loop");
  SqlKeywordTokenType SQL_NOT = new SqlKeywordTokenType("not");
  SqlKeywordTokenType SQL_OR = new SqlKeywordTokenType("or");
  SqlKeywordTokenType SQL_REPEAT = new SqlKeywordTokenType("repeat");
  SqlKeywordTokenType SQL_THEN = new SqlKeywordTokenType("then");
}
