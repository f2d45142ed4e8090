// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.formatter.settings;

import org.jetbrains.annotations.Nullable;

/** The SQL code style: here, which quotes identifiers take, first choice first (null: the engine's own). */
public class SqlCodeStyleSettings {
  private @Nullable String myQuotesPriority;

  public @Nullable String getQuotesPriority() {
    return myQuotesPriority;
  }

  public void setQuotesPriority(@Nullable String quotesPriority) {
    myQuotesPriority = quotesPriority;
  }
}
