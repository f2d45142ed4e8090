package com.intellij.database.dialects.postgres.model;

import org.jetbrains.annotations.NotNull;

/** New PostgreSQL models for the tests of other packages: the model's meta is the package's own. */
public final class PgModels {
  private PgModels() {
  }

  /**
   * Each call builds a separate model from the package's meta.
   */
  public static @NotNull PgModel newModel() {
    return PgImplModel.META.newModel();
  }
}
