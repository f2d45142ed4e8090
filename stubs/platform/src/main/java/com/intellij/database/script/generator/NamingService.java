// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.script.generator;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.util.Casing;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How an engine writes names in scripts: when a name needs quotes, and how it is quoted and unquoted. */
public interface NamingService {
  /** Hands out the naming service of an engine, for a model and database where they matter. */
  interface Provider {
    @NotNull NamingService getNamingService(@Nullable BasicModel model, @Nullable BasicDatabase database);
  }

  @NotNull Casing getDefaultCasing();

  /** The catalog name as a script writes it: as it is when it may stand plain, quoted otherwise. */
  @NotNull String catToScript(@NotNull String catName, @Nullable ObjectKind kind);

  @NotNull String catToScript(@NotNull String catName, @Nullable ObjectKind kind, @Nullable String openingQuotes);

  @NotNull String catToScript(@NotNull String catName, @Nullable ObjectKind kind, boolean plain);

  @NotNull String catToScript(@NotNull String catName, @Nullable ObjectKind kind, boolean plain, @Nullable String openingQuotes);

  boolean isQuoted(@NotNull String scrName);

  @NotNull String unquoteIdentifier(@NotNull String scrName);

  @NotNull String enquote(@NotNull String scrName, @Nullable ObjectKind kind);

  @NotNull String enquote(@NotNull String scrName, @Nullable ObjectKind kind, @Nullable String openingQuotes);

  boolean isPlain(@NotNull String name);
}
