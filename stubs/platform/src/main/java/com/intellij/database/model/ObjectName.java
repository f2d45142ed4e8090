// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/** A name of a database object: plain (its case may be folded) or quoted (exact). */
public final class ObjectName {
  public final @NotNull String name;
  public final boolean quoted;

  private ObjectName(@NotNull String name, boolean quoted) {
    this.name = name;
    this.quoted = quoted;
  }

  public static @NotNull ObjectName plain(@NotNull String name) {
    return new ObjectName(name, false);
  }

  public static @NotNull ObjectName quoted(@NotNull String name) {
    return new ObjectName(name, true);
  }

  /** Whether the name stands for the given one: exactly when quoted, in any case when plain. */
  public boolean matches(@NotNull String other) {
    return quoted ? name.equals(other) : name.equalsIgnoreCase(other);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ObjectName n && n.name.equals(name) && n.quoted == quoted;
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, quoted);
  }

  @Override
  public String toString() {
    return quoted ? '"' + name + '"' : name;
  }
}
