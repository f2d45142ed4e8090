package com.intellij.sql.dialects.db2;

import com.intellij.sql.dialects.dateTime.SqlDateTimeLanguageHelper;
import com.intellij.sql.psi.SqlType;
import org.jetbrains.annotations.NotNull;

import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Db2's date-time literals: besides the ISO forms, times may be written with dots ({@code 13.45.00}) and timestamps
 * in Db2's own form {@code 2024-01-31-13.45.00.000000}; a timestamp may also give the date alone.
 */
public final class Db2DateTimeLanguageHelper extends SqlDateTimeLanguageHelper {
  public static final Db2DateTimeLanguageHelper INSTANCE = new Db2DateTimeLanguageHelper();

  private Db2DateTimeLanguageHelper() {
  }

  @Override
  protected @NotNull List<DateTimeFormatter> getFormats(@NotNull SqlType.Category kind) {
    return switch (kind) {
      case TIME -> List.of(format("HH:mm:ss", 0), format("HH.mm.ss", 0));
      // Db2's own form comes first, as in 2024-01-31-13.45.00. The last pattern lets a bare date,
      // 2024-01-31, stand as a timestamp.
      case TIMESTAMP -> List.of(format("uuuu-MM-dd-HH.mm.ss", 9), format("uuuu-MM-dd HH:mm:ss", 9), format("uuuu-MM-dd HH.mm.ss", 9),
                                format("uuuu-MM-dd", 0));
      // DATE and every other kind keep the base formats.
      default -> super.getFormats(kind);
    };
  }
}
