// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

/** A column to sort rows by, ascending or descending. */
public final class RowSortOrder<T> {
  public enum Type { ASC, DESC }

  private final T myColumn;
  private final Type myType;

  private RowSortOrder(@NotNull T column, @NotNull Type type) {
    myColumn = column;
    myType = type;
  }

  public static <T> @NotNull RowSortOrder<T> asc(@NotNull T column) {
    return new RowSortOrder<>(column, Type.ASC);
  }

  public static <T> @NotNull RowSortOrder<T> desc(@NotNull T column) {
    return new RowSortOrder<>(column, Type.DESC);
  }

  public @NotNull T getColumn() {
    return myColumn;
  }

  public @NotNull Type getType() {
    return myType;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RowSortOrder<?> other && other.myColumn.equals(myColumn) && other.myType == myType;
  }

  @Override
  public int hashCode() {
    return myColumn.hashCode() * 2 + myType.ordinal();
  }

  @Override
  public String toString() {
    return myColumn + " " + myType;
  }
}
