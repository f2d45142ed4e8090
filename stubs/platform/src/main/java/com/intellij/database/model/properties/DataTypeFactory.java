// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.properties;

import com.intellij.database.model.DataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Makes data types from their text, as in DDL: {@code int}, {@code numeric(10, 2)}, {@code varchar(20) collate x}. */
public final class DataTypeFactory {
  private static final Pattern VAGUE = Pattern.compile("\\s*([^(]+?)\\s*\\((.*)\\)\\s*([^)]*?)\\s*");
  private static final Pattern TYPE = Pattern.compile("\\s*([^(]*?)\\s*(?:\\(\\s*(-?\\d+)\\s*(?:,\\s*(-?\\d+)\\s*)?\\))?\\s*(.*?)\\s*");

  private DataTypeFactory() {
  }

  /** The data type of the text; none (unknown) for no text. */
  public static @NotNull DataType of(@Nullable String specification) {
    if (specification == null) return DataType.UNKNOWN;
    Matcher m = TYPE.matcher(specification);
    if (!m.matches() || m.group(1).isEmpty()) {
      Matcher vague = VAGUE.matcher(specification);
      if (vague.matches()) return new DataType(vague.group(1), 0, 0, vague.group(3).isEmpty() ? null : vague.group(3), Types.OTHER, vague.group(2));
      return new DataType(specification.trim(), 0, 0, null, Types.OTHER);
    }
    int precision = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
    int scale = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
    String suffix = m.group(4).isEmpty() ? null : m.group(4);
    return new DataType(m.group(1), precision, scale, suffix, Types.OTHER);
  }
}
