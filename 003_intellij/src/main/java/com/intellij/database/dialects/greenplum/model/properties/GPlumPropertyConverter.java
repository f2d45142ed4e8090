/*
 * Converts Greenplum-specific property values to and from text. A partition tree round-trips
 * through GPlumPartitionTree's toString and parse. The three enums are read by
 * PropertyConverter.importEnum with their class. Every method is a static one-liner, and the
 * private constructor stops instances being made.
 */
package com.intellij.database.dialects.greenplum.model.properties;

import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;

/** Reads and writes the properties of Greenplum models that are of Greenplum's own types. */
public final class GPlumPropertyConverter {
  private GPlumPropertyConverter() {
  }

  public static @NotNull String export(@NotNull GPlumPartitionTree tree) {
    return tree.toString();
  }

  /**
   * Throws IllegalArgumentException when parsing stops before the end of the text. For example,
   * with a(b)x the parser reads a, then the child b, then the closing parenthesis, and stops at
   * position 4 of 5, so it throws.
   */
  public static @NotNull GPlumPartitionTree importGPlumPartitionTree(@NotNull String text) {
    return GPlumPartitionTree.parse(text);
  }

  /**
   * The lookup by name is left entirely to PropertyConverter.importEnum, given the enum class.
   */
  public static @NotNull GPlumPartitionKind importGPlumPartitionKind(@NotNull String text) {
    return PropertyConverter.importEnum(text, GPlumPartitionKind.class);
  }

  public static @NotNull GPlumExternalTableRejectLimitType importGPlumExternalTableRejectLimitType(@NotNull String text) {
    return PropertyConverter.importEnum(text, GPlumExternalTableRejectLimitType.class);
  }

  public static @NotNull GPlumExternalTableFormat importGPlumExternalTableFormat(@NotNull String text) {
    return PropertyConverter.importEnum(text, GPlumExternalTableFormat.class);
  }
}
