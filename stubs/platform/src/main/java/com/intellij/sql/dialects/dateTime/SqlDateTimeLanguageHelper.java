// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects.dateTime;

import com.intellij.sql.psi.SqlType;
import org.jetbrains.annotations.NotNull;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.util.List;

/**
 * How a dialect writes date and time values in string literals, which the date-time inspection checks literals
 * against. The default is standard SQL: {@code 2024-01-31}, {@code 13:45:00[.fraction]}, both with a space between.
 */
public class SqlDateTimeLanguageHelper {
  public static final SqlDateTimeLanguageHelper INSTANCE = new SqlDateTimeLanguageHelper();

  /** Whether the literal's text (without quotes) is a valid value of the kind (DATE, TIME or TIMESTAMP). */
  public boolean isValidLiteral(@NotNull SqlType.Category kind, @NotNull String text) {
    for (DateTimeFormatter format : getFormats(kind)) {
      try {
        format.parse(text.trim());
        return true;
      }
      catch (DateTimeParseException ignored) {
      }
    }
    return false;
  }

  /** The formats of literals of the kind; none for other kinds. */
  protected @NotNull List<DateTimeFormatter> getFormats(@NotNull SqlType.Category kind) {
    return switch (kind) {
      case DATE -> List.of(format("uuuu-MM-dd", 0));
      case TIME -> List.of(format("HH:mm:ss", 9));
      case TIMESTAMP -> List.of(format("uuuu-MM-dd HH:mm:ss", 9));
      default -> List.of();
    };
  }

  /** A strict format of the pattern (dates must exist), followed by up to that many fractional digits of a second. */
  protected static @NotNull DateTimeFormatter format(@NotNull String pattern, int maxFractionDigits) {
    DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder().appendPattern(pattern);
    if (maxFractionDigits > 0) builder.optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 1, maxFractionDigits, true).optionalEnd();
    return builder.toFormatter().withResolverStyle(ResolverStyle.STRICT);
  }
}
