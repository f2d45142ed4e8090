// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dialects;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.util.DdlBuilder;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** DDL pieces most engines write alike. */
public final class DialectUtils {
  private DialectUtils() {
  }

  /** The bytes as lowercase hex digits, two a byte. */
  public static @NotNull String toHexString(byte @NotNull [] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
    return sb.toString();
  }

  public static @NotNull DdlBuilder getDropViewSQL(@NotNull DdlBuilder builder, @NotNull DasTable view, boolean cascade) {
    builder.keywords("DROP", "VIEW").space().qualifiedRef(view);
    return cascade ? builder.space().keyword("CASCADE") : builder;
  }

  /** {@code DROP SEQUENCE name}, with CASCADE when asked (null: the engine has no such option). */
  public static @NotNull DdlBuilder getDropSequenceSQL(@NotNull DdlBuilder builder, @NotNull DasObject sequence, @Nullable Boolean cascade) {
    builder.keywords("DROP", "SEQUENCE").space().qualifiedRef(sequence);
    return Boolean.TRUE.equals(cascade) ? builder.space().keyword("CASCADE") : builder;
  }

  /**
   * A routine parameter: its type, after its name in the long form. The engines differ in where a parameter's mode
   * and default go ({@code modePlace}, {@code defaultKeyword}); the stand-in's arguments have neither.
   */
  public static void sqlParameter(@NotNull DdlBuilder builder, @NotNull DasArgument parameter, boolean longMode, int modePlace,
                                  boolean defaultKeyword) {
    if (longMode && !parameter.getName().isEmpty()) builder.identifier(parameter).space();
    builder.plain(parameter.getDataType().getSpecification());
  }

  /** The pieces, comma separated. */
  public static void appendCommaSeparated(@NotNull DdlBuilder builder, @NotNull List<? extends Consumer<DdlBuilder>> pieces) {
    for (int i = 0; i < pieces.size(); i++) {
      if (i > 0) builder.symbol(",").space();
      pieces.get(i).consume(builder);
    }
  }

  /** The texts, comma separated, as they are. */
  public static void appendStringList(@NotNull DdlBuilder builder, @NotNull List<String> texts) {
    for (int i = 0; i < texts.size(); i++) {
      if (i > 0) builder.symbol(",").space();
      builder.plain(texts.get(i));
    }
  }
}
