/*
 * Adapts the shared dialect base to BigQuery. It names the dialect, reports which features it
 * supports, and builds the catalog queries that read view and routine source from the schema's
 * INFORMATION_SCHEMA. Qualified names are formed through getDB, which prefers the schema and falls
 * back to the catalog, so a reference carries a single qualifying level. Dropping a sequence
 * always throws, and schema changing is reported as unsupported.
 */
package com.intellij.database.dialects.bigquery;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BigQueryDialect extends AbstractDatabaseDialect implements DatabaseDialect {
  public BigQueryDialect() {
    // Type mapping is delegated to the BigQuery type helper that is handed to the base class.
    super(new TypeHelper.BQTypeHelper());
  }

  @Override
  public @NotNull String getDisplayName() {
    return "BigQuery";
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.BIGQUERY;
  }

  public boolean supportsEmptyTables() {
    return true;
  }

  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    // Always throws, with the message built from the display name, so any script generation that
    // reaches a sequence drop fails here.
    throw new UnsupportedOperationException(DatabaseBundle.message("ddl.error.drop.sequence", getDisplayName()));
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    // Builds the query from the element's schema and name. For a view named orders in schema sales
    // it yields SELECT view_definition FROM sales.INFORMATION_SCHEMA.VIEWS WHERE
    // table_name='orders', passed with NO_CONCAT as its concatenation setting.
    return Pair.create(
      "SELECT view_definition FROM " + DasUtil.getSchema(element) + ".INFORMATION_SCHEMA.VIEWS WHERE table_name='" + element.getName() + "'",
      DbImplUtilCore.ConcatenationProps.NO_CONCAT
    );
  }

  @Override
  public ObjectKind getSearchPathObjectKind() {
    return ObjectKind.DATABASE;
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // Same shape as the view query, but it reads routine_definition from ROUTINES and filters on
    // routine_name, so a routine f in schema sales targets sales.INFORMATION_SCHEMA.ROUTINES.
    return Pair.create(
      "SELECT routine_definition FROM " + DasUtil.getSchema(element) + ".INFORMATION_SCHEMA.ROUTINES WHERE routine_name='" + element.getName() + "'",
      DbImplUtilCore.ConcatenationProps.NO_CONCAT
    );
  }

  public @NotNull DdlBuilder qualifiedIdentifier(@NotNull DdlBuilder builder, @NotNull String identifier, @Nullable DasObject object, @NotNull DasObject qualifier) {
    // db is the schema when its name is non-empty and the catalog otherwise. Its name is the only
    // qualifier given to qualifiedRef, and the remaining slots stay null.
    DasObject db = getDB(qualifier);
    return builder.qualifiedRef(object, identifier, db, DasUtil.getName(db), null, null, null, null);
  }

  private static @Nullable DasObject getDB(@NotNull DasObject qualifier) {
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    // An empty schema name counts as absent, so the catalog is used instead. The result can still
    // be null when neither a usable schema nor a catalog is found.
    return schema != null && !StringUtil.isEmpty(schema.getName()) ? schema : DasUtil.getCatalogObject(qualifier);
  }

  public boolean supportsCommonTableExpression() {
    return true;
  }

  @Override
  public boolean supportsSchemaChanging() {
    return false;
  }
}
