// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;

/** A keyword token; its name is the keyword as written, in lower case. */
public class SqlKeywordTokenType extends SqlTokenType {
  public SqlKeywordTokenType(@NotNull String keyword) {
    super(keyword);
  }
}
