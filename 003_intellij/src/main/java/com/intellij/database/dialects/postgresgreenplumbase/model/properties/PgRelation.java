package com.intellij.database.dialects.postgresgreenplumbase.model.properties;

import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Objects;

/** A dependency between two objects of a database (pg_depend): the dependent and its owner, with their kinds. */
public final class PgRelation {
  public final @NotNull String dependentKind;
  public final long dependentId;
  public final @NotNull String ownerKind;
  public final long ownerId;
  /** The part of the owner it depends on, such as a column; 0 for the owner as a whole. */
  public final long ownerSubobjectId;

  public PgRelation(@NotNull String dependentKind, long dependentId, @NotNull String ownerKind, long ownerId, long ownerSubobjectId) {
    this.dependentKind = dependentKind;
    this.dependentId = dependentId;
    this.ownerKind = ownerKind;
    this.ownerId = ownerId;
    this.ownerSubobjectId = ownerSubobjectId;
  }

  /** Reads the text {@link #toString()} writes. */
  public static @NotNull PgRelation parse(@NotNull String text) {
    List<String> f = PropertyConverter.importListOfString(text);
    // Needs all five fields, in the order toString writes them; a missing or non-numeric field
    // throws.
    return new PgRelation(f.get(0), Long.parseLong(f.get(1)), f.get(2), Long.parseLong(f.get(3)), Long.parseLong(f.get(4)));
  }

  @Override
  public String toString() {
    return PropertyConverter.exportListOfString(List.of(dependentKind, String.valueOf(dependentId), ownerKind, String.valueOf(ownerId),
                                                        String.valueOf(ownerSubobjectId)));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PgRelation r && r.dependentKind.equals(dependentKind) && r.dependentId == dependentId &&
           r.ownerKind.equals(ownerKind) && r.ownerId == ownerId && r.ownerSubobjectId == ownerSubobjectId;
  }

  @Override
  public int hashCode() {
    // The kinds are left out of the hash; objects equal by equals still hash alike.
    return Objects.hash(dependentId, ownerId, ownerSubobjectId);
  }
}
