package com.intellij.database.dialects.base;

import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.util.DdlBuilder;
import org.jetbrains.annotations.NotNull;

/** Where a SELECT's row limit goes: after SELECT, at the end, or around the whole query. */
public enum LimitPlace {
  BEGIN, END, BOTH;

  /** Appends the helper's limit when this is the engine's place ({@code limitPlace}). */
  public void appendLimit(@NotNull DdlBuilder builder, @NotNull BaseDmlHelper helper, @NotNull DatabaseDialectEx dialect,
                          @NotNull LimitPlace limitPlace, int limit, int offset, boolean atBeginning) {
    // Each place is called in turn; only the one equal to the engine's place writes. With END, the
    // BEGIN call writes nothing.
    if (this == limitPlace) helper.appendLimit(builder, dialect, limit, offset, atBeginning);
  }
}
