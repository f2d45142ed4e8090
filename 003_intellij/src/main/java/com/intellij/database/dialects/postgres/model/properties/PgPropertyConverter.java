/*
 * Turns stored text back into the enums that only PostgreSQL models use: each of the four static
 * methods passes the text and its enum class to PropertyConverter.importEnum and returns the
 * result.
 */
package com.intellij.database.dialects.postgres.model.properties;

import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;

/** Reads the properties of PostgreSQL models that are of PostgreSQL's own types. */
public final class PgPropertyConverter {
  /**
   * Private and empty, so this holder of static methods cannot be instantiated.
   */
  private PgPropertyConverter() {
  }

  public static @NotNull PgRoutineConcurrencyKind importPgRoutineConcurrencyKind(@NotNull String text) {
    return PropertyConverter.importEnum(text, PgRoutineConcurrencyKind.class);
  }

  public static @NotNull PgIdentityKind importPgIdentityKind(@NotNull String text) {
    return PropertyConverter.importEnum(text, PgIdentityKind.class);
  }

  public static @NotNull PgDataTypeSubCategory importPgDataTypeSubCategory(@NotNull String text) {
    return PropertyConverter.importEnum(text, PgDataTypeSubCategory.class);
  }

  public static @NotNull PgCheckOption importPgCheckOption(@NotNull String text) {
    return PropertyConverter.importEnum(text, PgCheckOption.class);
  }
}
