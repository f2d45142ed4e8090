package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.base.model.GeneratedModelUtilBase;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;

/** What the Greenplum model computes beside its stored properties; see {@link GeneratedModelUtilBase}. */
final class GPlumGeneratedModelUtil extends GeneratedModelUtilBase {
  /**
   * Not instantiable; it holds static helpers only.
   */
  private GPlumGeneratedModelUtil() {
  }

  /** A database that is substituted (stands in for one not read from the server) has its schemas substituted too. */
  static void setSubstituted(@NotNull BasicElement e) {
    // Any element other than a GPlumImplModel.Database is left unchanged.
    if (e instanceof GPlumImplModel.Database db) {
      for (GPlumSchema schema : db.getSchemas()) {
        // Copies the database flag both ways, so clearing it clears it on every schema. Schemas of
        // other implementations are skipped.
        if (schema instanceof GPlumImplModel.Schema s) s.setSubstituted(db.isSubstituted());
      }
    }
  }
}
