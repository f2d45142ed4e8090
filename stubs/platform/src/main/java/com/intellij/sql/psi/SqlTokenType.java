// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.util.SqlTokenRegistry;
import org.jetbrains.annotations.NotNull;

/** A token of SQL text: an operator, a punctuation mark or, as {@link SqlKeywordTokenType}, a keyword. */
public class SqlTokenType extends IElementType {
  public SqlTokenType(@NotNull String debugName) {
    super(debugName, null);
    SqlTokenRegistry.register(this);
  }
}
