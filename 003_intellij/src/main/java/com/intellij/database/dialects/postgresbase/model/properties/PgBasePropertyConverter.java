/*
 * Converts PostgreSQL-family property values to and from stored text: grants, four enums and a map
 * from names to time zones. Grants and enums are only read, by delegating to PropertyConverter
 * with PgObjectGrant.parse or the enum class. The time zone map is both written and read as a flat
 * string list of triples.
 */
package com.intellij.database.dialects.postgresbase.model.properties;

import com.intellij.database.model.properties.Grants;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads the properties of PostgreSQL-family models that are of this family's own types. */
public final class PgBasePropertyConverter {
  private PgBasePropertyConverter() {
  }

  public static @NotNull Grants<PgObjectGrant> importGrantsPgObjectGrant(@NotNull String text) {
    // Each list item is one grant in the text form that PgObjectGrant.toString writes, and the
    // parsed list is wrapped in a Grants.
    return new Grants<>(PropertyConverter.importListOf(text, PgObjectGrant::parse));
  }

  public static @NotNull PgVolatilityKind importPgVolatilityKind(@NotNull String text) {
    return PropertyConverter.importEnum(text, PgVolatilityKind.class);
  }

  public static @NotNull PgOperatorKind importPgOperatorKind(@NotNull String text) {
    return PropertyConverter.importEnum(text, PgOperatorKind.class);
  }

  public static @NotNull PgDateInputStyle importPgDateInputStyle(@NotNull String text) {
    return PropertyConverter.importEnum(text, PgDateInputStyle.class);
  }

  public static @NotNull PgDataTypeSubKind importPgDataTypeSubKind(@NotNull String text) {
    return PropertyConverter.importEnum(text, PgDataTypeSubKind.class);
  }

  /** Each zone as three items: its name, its abbreviation and whether it is daylight saving time. */
  public static @NotNull String exportMapOfStringPgTimeZone(@NotNull Map<String, PgTimeZone> zones) {
    List<String> items = new ArrayList<>();
    // Flattened in the map's iteration order; for example, Europe/Paris mapped to CET without
    // daylight saving gives Europe/Paris, CET, false.
    zones.forEach((name, zone) -> {
      items.add(name);
      items.add(zone.abbreviation);
      items.add(String.valueOf(zone.daylightSaving));
    });
    return PropertyConverter.exportListOfString(items);
  }

  public static @NotNull Map<String, PgTimeZone> importMapOfStringPgTimeZone(@NotNull String text) {
    List<String> items = PropertyConverter.importListOfString(text);
    Map<String, PgTimeZone> zones = new LinkedHashMap<>();
    // Reads triples. With five items the loop stops at i = 3, since 5 < 5 fails, so a short tail
    // is dropped; a repeated name keeps its last zone.
    for (int i = 0; i + 2 < items.size(); i += 3) {
      // Boolean.parseBoolean gives true only for the text true in any letter case, so any other
      // flag reads as false.
      zones.put(items.get(i), new PgTimeZone(items.get(i + 1), Boolean.parseBoolean(items.get(i + 2))));
    }
    return zones;
  }
}
