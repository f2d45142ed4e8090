/*
 * Gathers static import and export functions for this family's own property types. Enum values go
 * through the shared enum import. Lists of operator entries and support-function entries, and the
 * relation set, reuse each type's own toString and parse for every item. Role grants are parsed
 * here from the id-plus-asterisk form their toString writes.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model.properties;

import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Reads and writes the properties of PostgreSQL and Greenplum models that are of these engines' own types. */
public final class PgGPlumBasePropertyConverter {
  /**
   * A private constructor, so the class cannot be instantiated from outside and only its static
   * members are used.
   */
  private PgGPlumBasePropertyConverter() {
  }

  public static @NotNull PgFireMode importPgFireMode(@NotNull String text) {
    return PropertyConverter.importEnum(text, PgFireMode.class);
  }

  public static @NotNull PgAggregateKind importPgAggregateKind(@NotNull String text) {
    return PropertyConverter.importEnum(text, PgAggregateKind.class);
  }

  public static @NotNull PgAccessMethodType importPgAccessMethodType(@NotNull String text) {
    return PropertyConverter.importEnum(text, PgAccessMethodType.class);
  }

  public static @NotNull String exportListOfPgAmOp(@NotNull List<PgAmOp> values) {
    return PropertyConverter.exportListOf(values, PgAmOp::toString);
  }

  public static @NotNull List<PgAmOp> importListOfPgAmOp(@NotNull String text) {
    return PropertyConverter.importListOf(text, PgAmOp::parse);
  }

  public static @NotNull String exportListOfPgAmProc(@NotNull List<PgAmProc> values) {
    return PropertyConverter.exportListOf(values, PgAmProc::toString);
  }

  public static @NotNull List<PgAmProc> importListOfPgAmProc(@NotNull String text) {
    return PropertyConverter.importListOf(text, PgAmProc::parse);
  }

  public static @NotNull String exportSetOfPgRelation(@NotNull Set<PgRelation> values) {
    return PropertyConverter.exportListOf(values, PgRelation::toString);
  }

  public static @NotNull Set<PgRelation> importSetOfPgRelation(@NotNull String text) {
    // Copies the parsed list into an insertion-ordered set, so duplicate relations in the text
    // collapse to their first occurrence and the order is kept.
    return new LinkedHashSet<>(PropertyConverter.importListOf(text, PgRelation::parse));
  }

  public static @NotNull String exportListOfPgRoleGrant(@NotNull List<PgRoleGrant> values) {
    return PropertyConverter.exportListOf(values, PgRoleGrant::toString);
  }

  public static @NotNull List<PgRoleGrant> importListOfPgRoleGrant(@NotNull String text) {
    return PropertyConverter.importListOf(text, s -> {
      // A trailing asterisk marks the admin option and is cut off before the id is parsed: "42*"
      // gives role 42 with admin, and "42" gives role 42 without.
      boolean admin = s.endsWith("*");
      return new PgRoleGrant(Long.parseLong(admin ? s.substring(0, s.length() - 1) : s), admin);
    });
  }
}
