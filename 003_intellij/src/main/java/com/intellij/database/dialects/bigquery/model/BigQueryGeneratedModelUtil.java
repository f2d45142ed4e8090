package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.dialects.base.model.GeneratedModelUtilBase;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;

/**
 * What the BigQuery model computes beside its stored properties; see {@link GeneratedModelUtilBase}. BigQuery keeps
 * no system objects and no introspection version in its model: they read as their defaults and take no other value.
 */
final class BigQueryGeneratedModelUtil extends GeneratedModelUtilBase {
  private BigQueryGeneratedModelUtil() {
  }

  static boolean isSystem(@NotNull BasicElement e) {
    return false;
  }

  /**
   * False is accepted and ignored, so writing the default never fails; only true throws.
   */
  static void setSystem(@NotNull BasicElement e, boolean value) {
    if (value) throw new UnsupportedOperationException(e.getKind() + " " + e.getName() + " has no property System");
  }

  static int getIntrospectionVersion(@NotNull BasicElement e) {
    return 0;
  }

  /**
   * The same rule applies: 0, which the getter always returns, is accepted, and any other value
   * throws.
   */
  static void setIntrospectionVersion(@NotNull BasicElement e, int value) {
    if (value != 0) throw new UnsupportedOperationException(e.getKind() + " " + e.getName() + " has no property IntrospectionVersion");
  }

  /** A database that is substituted (stands in for one not read from the server) has its schemas substituted too. */
  static void setSubstituted(@NotNull BasicElement e) {
    // Only the generated classes are touched; other implementations are skipped. The value is
    // copied as it is, so an unsubstituted database also clears the flag on each of its schemas.
    if (e instanceof BigQueryImplModel.Database db) {
      for (BigQuerySchema schema : db.getSchemas()) {
        if (schema instanceof BigQueryImplModel.Schema s) s.setSubstituted(db.isSubstituted());
      }
    }
  }
}
