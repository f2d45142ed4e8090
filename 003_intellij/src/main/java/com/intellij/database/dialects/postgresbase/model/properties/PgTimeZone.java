package com.intellij.database.dialects.postgresbase.model.properties;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/** A time zone a PostgreSQL server knows (pg_timezone_names): its abbreviation and whether it is daylight saving time. */
public final class PgTimeZone {
  public final @NotNull String abbreviation;
  public final boolean daylightSaving;

  public PgTimeZone(@NotNull String abbreviation, boolean daylightSaving) {
    this.abbreviation = abbreviation;
    this.daylightSaving = daylightSaving;
  }

  @Override
  public boolean equals(Object o) {
    // The zone's name is not a field, so zones with the same abbreviation and flag are equal.
    return o instanceof PgTimeZone z && z.abbreviation.equals(abbreviation) && z.daylightSaving == daylightSaving;
  }

  @Override
  public int hashCode() {
    return Objects.hash(abbreviation, daylightSaving);
  }

  @Override
  public String toString() {
    // For example "CEST (DST)" in daylight saving time, or just "CET" otherwise.
    return abbreviation + (daylightSaving ? " (DST)" : "");
  }
}
