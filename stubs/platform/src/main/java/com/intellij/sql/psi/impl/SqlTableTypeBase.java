// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.database.psi.DbElement;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The type of a table-like SQL value: a row or an object of a user-defined type. */
public class SqlTableTypeBase implements SqlType {
  private final DbElement myType;
  private final boolean myRow;

  protected SqlTableTypeBase(@NotNull DbElement type, boolean row) {
    myType = type;
    myRow = row;
  }

  /** The type of values of the user-defined type {@code declaration} ({@code row}: a row type). */
  public static @NotNull SqlType createObjectTypeType(@NotNull DbElement declaration, @NotNull DbElement type,
                                                      @Nullable PsiElement refElement, boolean row) {
    return new SqlTableTypeBase(type, row);
  }

  public boolean isRow() {
    return myRow;
  }

  @Override
  public @NotNull String getDisplayName() {
    return myType.getName();
  }
}
