// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.sql.psi.SqlType;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A name an engine knows without it being in the database model: a pseudo-column, a built-in type, a member. */
public class ReservedEntity implements DasObject {
  public final @NotNull Dbms dbms;
  public final @NotNull String name;
  public final @NotNull ObjectKind kind;

  public ReservedEntity(@NotNull Dbms dbms, @NotNull String name, @NotNull ObjectKind kind) {
    this.dbms = dbms;
    this.name = name;
    this.kind = kind;
  }

  @Override
  public @NotNull String getName() {
    return name;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return kind;
  }

  @Override
  public @Nullable DasObject getDasParent() {
    return null;
  }

  @Override
  public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
    return JBIterable.empty();
  }

  @Override
  public String toString() {
    return kind + " " + name;
  }

  /** A reserved entity with a type of its own. */
  public static class Typed extends ReservedEntity {
    public final @NotNull SqlType type;

    public Typed(@NotNull Dbms dbms, @NotNull String name, @NotNull ObjectKind kind, @NotNull SqlType type) {
      super(dbms, name, kind);
      this.type = type;
    }
  }
}
