// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

/** How an engine folds the case of plain (unquoted) and of quoted identifiers. */
public final class Casing {
  public enum Case { EXACT, LOWER, UPPER, MIXED }

  public final Case plain;
  public final Case quoted;

  public Casing(@NotNull Case plain, @NotNull Case quoted) {
    this.plain = plain;
    this.quoted = quoted;
  }

  @Override
  public String toString() {
    return "plain: " + plain + ", quoted: " + quoted;
  }
}
