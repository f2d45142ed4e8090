// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/** How an identity column or a sequence counts: its start and its increment, each unknown when null. */
public final class SequenceIdentity {
  public static final SequenceIdentity UNKNOWN = new SequenceIdentity(null, null);

  public final @Nullable Long start;
  public final @Nullable Long increment;

  public SequenceIdentity(@Nullable Long start, @Nullable Long increment) {
    this.start = start;
    this.increment = increment;
  }

  /** Reads the text {@link #toString()} writes. */
  public static @NotNull SequenceIdentity parse(@NotNull String text) {
    int colon = text.indexOf(':');
    String start = colon < 0 ? text : text.substring(0, colon);
    String increment = colon < 0 ? "" : text.substring(colon + 1);
    return new SequenceIdentity(start.isEmpty() ? null : Long.valueOf(start), increment.isEmpty() ? null : Long.valueOf(increment));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SequenceIdentity s && Objects.equals(s.start, start) && Objects.equals(s.increment, increment);
  }

  @Override
  public int hashCode() {
    return Objects.hash(start, increment);
  }

  /** The start and the increment, separated by a colon; an unknown one is left empty. */
  @Override
  public String toString() {
    return (start == null ? "" : start) + ":" + (increment == null ? "" : increment);
  }
}
