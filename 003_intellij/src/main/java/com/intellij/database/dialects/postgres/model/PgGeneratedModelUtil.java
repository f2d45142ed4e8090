package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.base.model.GeneratedModelUtilBase;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;

/** What the PostgreSQL model computes beside its stored properties; see {@link GeneratedModelUtilBase}. */
final class PgGeneratedModelUtil extends GeneratedModelUtilBase {
  /**
   * Holds static helpers only and is never instantiated.
   */
  private PgGeneratedModelUtil() {
  }

  /** A database that is substituted (stands in for one not read from the server) has its schemas substituted too. */
  static void setSubstituted(@NotNull BasicElement e) {
    if (e instanceof PgImplModel.Database db) {
      for (PgSchema schema : db.getSchemas()) {
        // Copies the database flag either way, so clearing it clears it on every
        // PgImplModel.Schema; other schemas stay as they are.
        if (schema instanceof PgImplModel.Schema s) s.setSubstituted(db.isSubstituted());
      }
    }
  }
}
