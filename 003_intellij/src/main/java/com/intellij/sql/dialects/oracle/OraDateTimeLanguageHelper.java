package com.intellij.sql.dialects.oracle;

import com.intellij.sql.dialects.dateTime.SqlDateTimeLanguageHelper;
import com.intellij.sql.psi.SqlType;
import org.jetbrains.annotations.NotNull;

import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Oracle's date-time literals ({@code DATE '…'}, {@code TIMESTAMP '…'}): a date, and a timestamp with up to nine
 * fractional digits and, for TIMESTAMP WITH TIME ZONE, an offset such as {@code +02:00}. Oracle has no TIME type.
 */
public final class OraDateTimeLanguageHelper extends SqlDateTimeLanguageHelper {
  public static final OraDateTimeLanguageHelper INSTANCE = new OraDateTimeLanguageHelper();

  private OraDateTimeLanguageHelper() {
  }

  @Override
  protected @NotNull List<DateTimeFormatter> getFormats(@NotNull SqlType.Category kind) {
    return switch (kind) {
      // Only the dashed form is accepted, as in 2024-01-31.
      case DATE -> List.of(format("uuuu-MM-dd", 0));
      // The offset form, as in 2024-01-31 13:45:00 +02:00. STRICT with uuuu rejects a date such as
      // 2024-02-30.
      case TIMESTAMP -> List.of(format("uuuu-MM-dd HH:mm:ss", 9), new java.time.format.DateTimeFormatterBuilder()
        .append(format("uuuu-MM-dd HH:mm:ss", 9)).appendLiteral(' ').appendOffset("+HH:MM", "+00:00").toFormatter()
        .withResolverStyle(java.time.format.ResolverStyle.STRICT));
      // Empty rather than the base formats: TIME and every other kind get none here.
      default -> List.of();
    };
  }
}
