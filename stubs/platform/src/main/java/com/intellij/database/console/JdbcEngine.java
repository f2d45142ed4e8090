// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.console;

import com.intellij.database.Dbms;
import com.intellij.database.datagrid.AutoValueDescriptor;
import com.intellij.database.run.ReservedCellValue;
import com.intellij.database.util.DdlBuilder;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Runs the statements of consoles and of the data editor. */
public final class JdbcEngine {
  private JdbcEngine() {
  }

  /** An update the user was asked to confirm as unsafe, and rolled back. */
  public static class UnsafeUpdateRolledBackException extends Exception {
    public UnsafeUpdateRolledBackException(@NotNull String message) {
      super(message);
    }
  }

  /** A builder that keeps the offset of each placeholder it writes. */
  public static class OffsetSavingBuilder extends DdlBuilder {
    private final List<Integer> myOffsets = new ArrayList<>();

    public OffsetSavingBuilder(@NotNull DdlBuilder settings) {
      withDialect(settings.getDialect()).qualifyReferences(settings.isQualifyReferences());
      plain(settings.getStatement());
    }

    @Override
    public @NotNull DdlBuilder placeholder() {
      myOffsets.add(length());
      return super.placeholder();
    }

    public int @NotNull [] getOffsets() {
      return myOffsets.stream().mapToInt(Integer::intValue).toArray();
    }

    @Override
    public void clear() {
      super.clear();
      myOffsets.clear();
    }
  }

  /** Whether the value is written into the statement rather than bound: the reserved values are SQL words. */
  public static boolean shouldValueBeInlined(@Nullable Object value, @Nullable String typeName, @NotNull Dbms dbms) {
    return value instanceof ReservedCellValue;
  }

  /** Writes DEFAULT for a value that is the column's default, a placeholder otherwise. */
  public static @NotNull Consumer<DdlBuilder> defaultOrPlaceholder(@NotNull AutoValueDescriptor descriptor) {
    return builder -> {
      if (descriptor.hasDefault()) builder.keyword("DEFAULT");
      else builder.placeholder();
    };
  }
}
