// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A path to a database object, e.g. database {@code db} then schema {@code public}; each step has a name and a kind. */
public final class ObjectPath {
  public final @NotNull ObjectKind kind;
  public final @Nullable ObjectPath parent;
  private final String myName;

  private ObjectPath(@NotNull String name, @NotNull ObjectKind kind, @Nullable ObjectPath parent) {
    myName = name;
    this.kind = kind;
    this.parent = parent;
  }

  public static @NotNull ObjectPath create(@NotNull String name, @NotNull ObjectKind kind) {
    return new ObjectPath(name, kind, null);
  }

  public @NotNull ObjectPath append(@NotNull String name, @NotNull ObjectKind kind) {
    return new ObjectPath(name, kind, this);
  }

  public @NotNull String getName() {
    return myName;
  }

  /** The name as shown to the user; the stand-in shows the name itself. */
  public @NotNull String getDisplayName() {
    return myName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ObjectPath p && p.myName.equals(myName) && p.kind == kind && java.util.Objects.equals(p.parent, parent);
  }

  @Override
  public int hashCode() {
    return myName.hashCode() * 31 + kind.hashCode();
  }

  @Override
  public String toString() {
    return (parent == null ? "" : parent + ".") + myName;
  }
}
