/*
 * Defines the ClickHouse SQL dialect on top of the abstract dialect, with a ClickHouse-specific
 * type helper. Boolean methods report which features are supported. Generators for unsupported
 * features (procedure and table definitions, dropping procedures and sequences) throw
 * UnsupportedOperationException, so callers should check the matching flag first. A view
 * definition is returned as a SHOW CREATE TABLE query to run, not as DDL text. Type names are
 * turned back into short lower-case forms, identifiers are qualified by the schema or else the
 * catalog, and the search path is switched with a use statement.
 */
package com.intellij.database.dialects.clickhouse;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.Types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CHouseDialect extends AbstractDatabaseDialect implements DatabaseDialect {

  public CHouseDialect() {
    super(new TypeHelper.CHouseTypeHelper());
  }

  @Override
  public @NotNull String getDisplayName() {
    return "ClickHouse";
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.CLICKHOUSE;
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return false;
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // The supportsProcedureDefinition flag returns false, so this method must not be reached.
    throw new UnsupportedOperationException();
  }

  @Override
  public Pair<String, DbImplUtilCore.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    String schema = DasUtil.getSchema(element);
    NamingService namingService = getNamingService();
    String quotes = getCodeStyle().getQuotesPriority();
    // Builds query text instead of the definition itself, and it is returned with NO_CONCAT. An
    // empty schema drops the prefix and the dot: schema "db" and view "v" give SHOW CREATE TABLE
    // db.v, plus any quoting the naming service applies, and an empty schema gives SHOW CREATE
    // TABLE v.
    String definition = "SHOW CREATE TABLE " +
                        (schema.isEmpty() ? "" : namingService.catToScript(schema, ObjectKind.SCHEMA, quotes) + ".") +
                        namingService.catToScript(element.getName(), element.getKind(), quotes);
    return Pair.create(definition, DbImplUtilCore.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsSystemViewDefinition() {
    return false;
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @Override
  public @NotNull DdlBuilder sqlDropProcedure(@NotNull DdlBuilder builder, @NotNull DasRoutine procedure) {
    throw new UnsupportedOperationException();
  }

  @Override
  public @NotNull DdlBuilder sqlDropView(@NotNull DdlBuilder builder, @NotNull DasTable view, boolean cascade) {
    return DialectUtils.getDropViewSQL(builder, view, cascade);
  }

  @Override
  public @NotNull String getTypeName(@NotNull DataType dataType) {
    if (dataType.jdbcType == Types.NULL) {// no JDBC type set, use the raw specification
      return dataType.getSpecification();
    }
    String typeName = dataType.typeName;
    int jdbc = dataType.jdbcType;
    int precision = dataType.getPrecision();
    int scale = dataType.getScale();
    // Only these exact combinations of name, JDBC type, precision and scale map to fixed
    // lower-case names. For example, DOUBLE with Types.DOUBLE, precision 22 and scale 0 yields
    // "double", while any other precision falls through to the superclass.
    if ("DOUBLE".equals(typeName) && jdbc == Types.DOUBLE && precision == 22 && scale == 0) {
      return "double";
    }
    else if ("MEDIUMINT".equals(typeName) && jdbc == Types.INTEGER && precision == 7 && scale == 0) {
      return "mediumint";
    }
    else if ("MEDIUMINT UNSIGNED".equals(typeName) && jdbc == Types.INTEGER && precision == 7 && scale == 0) {
      return "mediumint unsigned";
    }
    else if ("MEDIUMBLOB".equals(typeName) && jdbc == Types.LONGVARBINARY && precision == 16777215 && scale == 0) {
      return "mediumblob";
    }
    else if ("TINYBLOB".equals(typeName) && jdbc == Types.BINARY && precision == 255 && scale == 0) {
      return "tinyblob";
    }
    else if ("DATETIME".equals(typeName) && jdbc == Types.TIMESTAMP && precision == 19 && scale == 0) {
      return "datetime";
    }
    // Fallback: if the raw type name ends in "unsigned", ignoring case, but the superclass result
    // does not, the suffix is added back. A superclass result of "INT(10)" for "INT UNSIGNED"
    // would become "INT(10) unsigned".
    String typeExpr = super.getTypeName(dataType);
    String unsigned = "unsigned";
    if (StringUtil.endsWithIgnoreCase(typeName, unsigned) && !StringUtil.endsWithIgnoreCase(typeExpr, unsigned)) {
      return typeExpr + " " + unsigned;
    }
    return typeExpr;
  }

  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    // Unlike the other unsupported operations, this one carries a localized message that includes
    // the dialect's display name.
    throw new UnsupportedOperationException(DatabaseBundle.message("ddl.error.drop.sequence", getDisplayName()));
  }

  @Override
  public boolean supportsTableDefinition() {
    return false;
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlTableDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean supportsTableInfo() {
    return false;
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath currentPath = path.getCurrent();

    // Returning null means that no statement is produced for that path.
    if (currentPath.kind != ObjectKind.SCHEMA) return null; // support only switching between schemas without nesting

    String displayName = getNamingService()
      .catToScript(currentPath.getDisplayName(), currentPath.kind, getCodeStyle().getQuotesPriority());

    // A current schema "db" yields "use db", quoted as the naming service decides.
    return String.format("use %s", displayName);
  }

  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public boolean supportsInsertInto() {
    return true;
  }

  /**
   * Prefers the schema when it has a non-empty name and otherwise falls back to the catalog, so
   * the result can still be null when neither is found.
   */
  @Nullable
  private static DasObject getDB(@NotNull DasObject qualifier) {
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    return schema != null && !StringUtil.isEmpty(schema.getName()) ?
           schema :
           DasUtil.getCatalogObject(qualifier);
  }

  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier,
                                                 @Nullable DasObject object, @NotNull DasObject qualifier) {
    DasObject db = getDB(qualifier);
    String dbName = DasUtil.getName(db);
    // The chosen database object is the only qualifier passed, and all further qualifier slots are
    // null.
    return builder.qualifiedRef(object, identifier, db, dbName, null, null, null, null);
  }

  @Override
  public @NotNull String getBinaryLiteralString(byte @NotNull [] binaryData) {
    // Writes binary data as a 0x prefix followed by the hex digits that DialectUtils produces for
    // the bytes.
    return "0x" + DialectUtils.toHexString(binaryData);
  }

  public boolean supportsCommonTableExpression() {
    return true;
  }

  @Override
  public boolean supportsLoadDatabaseList() {
    return true;
  }
}
