// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

/** The tokens of SQL text. */
public interface SqlTokens extends SqlCommonTokens, SqlCommonKeywords {
  /** A statement delimiter that a MySQL {@code DELIMITER} command set (such as {@code $$}). */
  SqlTokenType MYSQL_DELIMITER_TOKEN = new SqlTokenType("MYSQL_DELIMITER");
}
