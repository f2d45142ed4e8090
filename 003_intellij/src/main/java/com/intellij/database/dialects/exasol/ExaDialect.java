/*
 * Describes Exasol SQL to the tooling. It declares which features are supported, and it builds the
 * SQL for switching schema, reading view and function sources, and qualifying names by schema.
 */
package com.intellij.database.dialects.exasol;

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
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExaDialect extends AbstractDatabaseDialect implements DatabaseDialect {

  protected ExaDialect() {
    // Exasol type mapping is supplied through ExaTypeHelper.
    super(new TypeHelper.ExaTypeHelper());
  }

  @Override
  @NotNull
  public Dbms getDbms() {
    return Dbms.EXASOL;
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return "Exasol";
  }

  @Override
  public boolean supportsTableDefinition() {
    return false;
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    // Only the current element of the path is used. Anything that is not a schema or an external
    // schema yields null, meaning no statement.
    ObjectPath current = path.getCurrent();
    if (current.kind != ObjectKind.SCHEMA && current.kind != ObjectKind.EXTERNAL_SCHEMA) return null;
    // The name is rendered by the naming service with the code style's quote priority. For
    // example, schema SALES gives "open schema SALES", with or without quotes depending on that
    // setting.
    String schema = getNamingService().catToScript(current.getName(), current.kind, getCodeStyle().getQuotesPriority());
    return String.format("open schema %s", schema);
  }

  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public boolean supportsInsertInto() {
    return true;
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @NotNull
  public DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    // Every call throws, so dropping a sequence is never scripted for Exasol.
    throw new UnsupportedOperationException("Unsupported");
  }

  @Override
  public Pair<String, DbImplUtilCore.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    // Single quotes in names are doubled before being placed in the literal, so O'Brien becomes
    // O''Brien. This query reads EXA_USER_VIEWS, while ExaDefinitionProvider reads EXA_ALL_VIEWS.
    String name = element.getName();
    String schema = DasUtil.getSchema(element);
    return Pair.create(
      "SELECT VIEW_TEXT FROM SYS.EXA_USER_VIEWS WHERE VIEW_SCHEMA = '" +
      schema.replace("'", "''") + "' AND VIEW_NAME = '" +
      name.replace("'", "''") + "'",
      DbImplUtilCore.ConcatenationProps.NO_CONCAT
    );
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return true;
  }

  @NotNull
  @Override
  public Pair<String, DbImplUtilCore.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // Returns the raw FUNCTION_TEXT, without the 'CREATE ' prefix that ExaDefinitionProvider adds.
    String name = element.getName();
    String schema = DasUtil.getSchema(element);
    return Pair.create(
      "SELECT FUNCTION_TEXT FROM SYS.EXA_USER_FUNCTIONS WHERE FUNCTION_SCHEMA = '" +
      schema.replace("'", "''") + "' AND FUNCTION_NAME = '" +
      name.replace("'", "''") + "'",
      DbImplUtilCore.ConcatenationProps.NO_CONCAT
    );
  }

  @NotNull
  public DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable DasObject object, @NotNull DasObject qualifier) {
    // Looks for a schema above the qualifier first. If none is found, it falls back to an external
    // schema ancestor, so objects under an external schema are still qualified.
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    if (schema == null) {
      schema = DasUtil.getParentOfKind(qualifier, ObjectKind.EXTERNAL_SCHEMA, false);
    }
    // Qualifies by the schema name only; the other reference parts are passed as null.
    return builder.qualifiedRef(object, identifier, schema, DasUtil.getName(schema), null, null, null, null);
  }

  public boolean supportsCommonTableExpression() {
    return true;
  }
}
