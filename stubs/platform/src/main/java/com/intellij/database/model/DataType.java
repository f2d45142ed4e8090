// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A column's data type as the engine names it, with its size, scale, suffix and JDBC type. */
public class DataType {
  /** The type of an object whose type is not known. */
  public static final DataType UNKNOWN = new DataType("unknown", 0, 0, null, java.sql.Types.OTHER);

  public final String typeName;
  public final int jdbcType;
  public final @Nullable String suffix;
  /** The arguments of a type that takes others than a size and scale, e.g. {@code String} of {@code Nullable(String)}. */
  public final @Nullable String vagueArg;
  /** Whether the type is one the user defined, named in the database, not a built-in one. */
  public final boolean custom;
  private final int myPrecision;
  private final int myScale;

  public DataType(@NotNull String typeName, int precision, int scale, @Nullable String suffix, int jdbcType) {
    this(typeName, precision, scale, suffix, jdbcType, null);
  }

  public DataType(@NotNull String typeName, int precision, int scale, @Nullable String suffix, int jdbcType, @Nullable String vagueArg) {
    this(typeName, precision, scale, suffix, jdbcType, vagueArg, false);
  }

  public DataType(@NotNull String typeName, int precision, int scale, @Nullable String suffix, int jdbcType, @Nullable String vagueArg,
                  boolean custom) {
    this.custom = custom;
    this.vagueArg = vagueArg;
    this.typeName = typeName;
    this.jdbcType = jdbcType;
    this.suffix = suffix;
    myPrecision = precision;
    myScale = scale;
  }

  public int getPrecision() {
    return myPrecision;
  }

  public int getScale() {
    return myScale;
  }

  /** The type as written in DDL, e.g. {@code numeric(10, 2) unsigned}. */
  public @NotNull String getSpecification() {
    String size = vagueArg != null ? "(" + vagueArg + ")" : myPrecision <= 0 ? "" : "(" + myPrecision + (myScale <= 0 ? "" : ", " + myScale) + ")";
    return typeName + size + (suffix == null || suffix.isEmpty() ? "" : " " + suffix);
  }

  @Override
  public String toString() {
    return getSpecification();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DataType t && t.typeName.equals(typeName) && java.util.Objects.equals(t.suffix, suffix)
           && t.myPrecision == myPrecision && t.myScale == myScale
           && java.util.Objects.equals(t.vagueArg, vagueArg);
  }

  @Override
  public int hashCode() {
    return typeName.hashCode() * 31 + myPrecision;
  }
}
