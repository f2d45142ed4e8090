// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.sql.psi.SqlType;
import org.jetbrains.annotations.NotNull;

/** A type known by its name and family. */
public class SqlSimpleType implements SqlType {
  public static final SqlSimpleType UNKNOWN = new SqlSimpleType("unknown", Category.UNKNOWN);

  private final String myName;
  private final Category myCategory;

  public SqlSimpleType(@NotNull String name, @NotNull Category category) {
    myName = name;
    myCategory = category;
  }

  @Override
  public @NotNull String getDisplayName() {
    return myName;
  }

  @Override
  public @NotNull Category getCategory() {
    return myCategory;
  }

  @Override
  public String toString() {
    return myName;
  }
}
