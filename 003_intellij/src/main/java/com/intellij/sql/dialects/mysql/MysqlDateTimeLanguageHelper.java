package com.intellij.sql.dialects.mysql;

import com.intellij.sql.dialects.dateTime.SqlDateTimeLanguageHelper;
import com.intellij.sql.psi.SqlType;
import org.jetbrains.annotations.NotNull;

import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * MySQL's date-time literals: besides the standard forms, dates and datetimes without delimiters
 * ({@code 20240131}, {@code 20240131134500}) and datetimes with a {@code T} between date and time.
 */
public final class MysqlDateTimeLanguageHelper extends SqlDateTimeLanguageHelper {
  public static final MysqlDateTimeLanguageHelper INSTANCE = new MysqlDateTimeLanguageHelper();

  private MysqlDateTimeLanguageHelper() {
  }

  @Override
  protected @NotNull List<DateTimeFormatter> getFormats(@NotNull SqlType.Category kind) {
    return switch (kind) {
      // The compact form: 20240131 parses as a date.
      case DATE -> List.of(format("uuuu-MM-dd", 0), format("uuuuMMdd", 0));
      case TIME -> List.of(format("HH:mm:ss", 6), format("HHmmss", 0));
      // The T form is 2024-01-31T13:45:00; the compact form is 20240131134500.
      case TIMESTAMP -> List.of(format("uuuu-MM-dd HH:mm:ss", 6), format("uuuu-MM-dd'T'HH:mm:ss", 6), format("uuuuMMddHHmmss", 0));
      // Every other kind keeps the base formats.
      default -> super.getFormats(kind);
    };
  }
}
