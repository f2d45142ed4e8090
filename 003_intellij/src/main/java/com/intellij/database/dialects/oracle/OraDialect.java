/*
 * Generates Oracle-specific SQL and type names for the generic dialect layer: the type mapping
 * both ways, the session schema switch, and metadata queries that fetch source or DDL of synonyms,
 * tables, sequences, views, packages and routines. Each definition method returns a query string
 * paired with a ConcatenationProps flag that tells the caller how to combine the returned rows.
 * Queries that read SYS.ALL_SOURCE return one row per source line and are marked TIGHT; the
 * single-row dbms_metadata and ALL_VIEWS queries are marked NO_CONCAT. Schema and object names are
 * spliced straight into quoted literals.
 */
package com.intellij.database.dialects.oracle;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.Types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OraDialect extends AbstractDatabaseDialect implements DatabaseDialect {
  protected OraDialect() {
    // Oracle type handling is delegated to OraTypeHelper through the base class; the overrides
    // below add cases on top of it.
    super(new TypeHelper.OraTypeHelper());
  }

  @Override
  public boolean hasRowId(@Nullable Version version) {
    return true;
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.ORACLE;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Oracle";
  }

  @Override
  public int getJavaTypeForNativeType(@NotNull String nativeColumnTypeName) {
    // Each check lowercases the name first, so matching ignores case; any name starting with
    // "timestamp", e.g. "TIMESTAMP(6) WITH TIME ZONE", maps to TIMESTAMP, and unmatched names go
    // to the base mapping.
    if (StringUtil.toLowerCase(nativeColumnTypeName).equals("nvarchar2")) return java.sql.Types.NVARCHAR;
    if (StringUtil.toLowerCase(nativeColumnTypeName).equals("nchar")) return java.sql.Types.NCHAR;
    if (StringUtil.toLowerCase(nativeColumnTypeName).equals("nclob")) return java.sql.Types.NCLOB;
    if (StringUtil.toLowerCase(nativeColumnTypeName).startsWith("timestamp")) return java.sql.Types.TIMESTAMP;
    return super.getJavaTypeForNativeType(nativeColumnTypeName);
  }

  @Override
  public boolean supportsSynonymDefinition() {
    return true;
  }

  @Override
  protected void sqlParameter(@NotNull DdlBuilder builder, DasArgument parameter, boolean longMode) {
    DialectUtils.sqlParameter(builder, parameter, longMode, 1, true);
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlSynonymDefinition(@NotNull DasObject element) {
    // dbms_metadata.get_ddl is called with the object name and its schema, selected from dual so
    // it yields a single value, hence NO_CONCAT.
    return Pair.create("select dbms_metadata.get_ddl('SYNONYM', '" + element.getName() + "', '" + DasUtil.getSchema(element) + "') from dual", DbImplUtilCore.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsTableDefinition() {
    return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlTableDefinition(@NotNull DasObject element) {
    return Pair.create("select dbms_metadata.get_ddl('TABLE', '" + element.getName() + "', '" + DasUtil.getSchema(element) + "') from dual", DbImplUtilCore.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsTableInfo() {
      return true;
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath last_ = path.getCurrent();
    // Only a schema can become the current schema; for any other kind no statement is produced and
    // null is returned.
    if (last_.kind != ObjectKind.SCHEMA) return null;
    // The schema name is rendered through the naming service with the code style's quote priority,
    // so a name that needs quoting comes out quoted.
    final String schemaName = getNamingService().catToScript(last_.getDisplayName(), last_.kind, getCodeStyle().getQuotesPriority());
    return String.format("alter session set current_schema = %s", schemaName);
  }

  @Override
  public @NotNull String getTypeName(@NotNull DataType dataType) {
    // A jdbcType of 0 means there is no JDBC classification to work from, so the type's own
    // specification text is returned unchanged.
    if (dataType.jdbcType == 0) return dataType.getSpecification();
    String typeName = dataType.typeName;
    int jdbcType = dataType.jdbcType;
    int precision = dataType.getPrecision();
    int scale = dataType.getScale();
    if ("NUMBER".equals(typeName)) {
      // Precision 0 with scale -127 gives bare "number"; precision 10, scale 0 gives "number(10)";
      // precision 10, scale 2 gives "number(10, 2)".
      return "number" + (precision == 0 && scale == -127 ? "" : "(" + precision + (scale == 0 ? "" : ", " + scale) + ")");
    } else if ("LONG".equals(typeName) && jdbcType == Types.LONGVARCHAR && precision == 0 && scale == 0) {
      return "long";
    } else if ("DATE".equals(typeName) && jdbcType == Types.TIMESTAMP && precision == 7 && scale == 0) {
      return "date";
    } else if ("ROWID".equals(typeName) && jdbcType == Types.OTHER && precision == 10 && scale == 0) {
      return "rowid";
    } else if ("UROWID".equals(typeName) && jdbcType == Types.OTHER && precision == 4000 && scale == 0) {
      return "urowid";
    }
    return super.getTypeName(dataType);
  }

  public @NotNull DdlBuilder sqlDropSequence(@NotNull final DdlBuilder builder, @NotNull final DasObject sequence, boolean cascade) {
    return DialectUtils.getDropSequenceSQL(builder,  sequence, /*cascade*/null);
  }

  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public boolean supportsInsertInto() {
    return true;
  }


  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlPackageBodyDefinition(@NotNull DasObject element) {
      // The body shares the spec's query and differs only in the TYPE filter value.
      return Pair.create(getPackageDefinitionQuery(element, "PACKAGE BODY"), DbImplUtilCore.ConcatenationProps.TIGHT);
  }

  @Override
  public boolean supportsPackageDefinition() {
      return true;
  }

  /**
   * Rows come from ALL_SOURCE one per source line; ORDER BY LINE keeps them in source order so the
   * joined text reads correctly.
   */
  private static String getPackageDefinitionQuery(DasObject element, String type) {
    return "select TEXT FROM SYS.ALL_SOURCE WHERE OWNER = '" + DasUtil.getSchema(element) + "' AND NAME = '" +
                    element.getName() + "' AND TYPE = '" + type + "' ORDER BY LINE";
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlPackageDefinition(@NotNull DasObject element) {
      return Pair.create(getPackageDefinitionQuery(element, "PACKAGE"), DbImplUtilCore.ConcatenationProps.TIGHT);
  }

  @Override
  public boolean supportsSequenceDefinition() {
      return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlSequenceDefinition(@NotNull DasObject element) {
    return Pair.create("select dbms_metadata.get_ddl('SEQUENCE', '" + element.getName() + "', '" + DasUtil.getSchema(element) + "') from dual", DbImplUtilCore.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsViewDefinition() {
      return true;
  }

  @Override
  public Pair<String, DbImplUtilCore.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
      // View text is a single column of ALL_VIEWS filtered by owner and view name, so one row is
      // expected.
      return Pair.create("select TEXT FROM SYS.ALL_VIEWS WHERE OWNER = '" + DasUtil.getSchema(element) + "' AND VIEW_NAME = '" +
                         element.getName() + "'", DbImplUtilCore.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsProcedureDefinition() {
      return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // Built like the package query, but TYPE comes from the routine's kind instead of a fixed
    // value.
    StringBuilder result = new StringBuilder();
    result.append("select TEXT ");
    result.append("FROM SYS.ALL_SOURCE ");
    result.append("WHERE OWNER = ");
    result.append("'");
    result.append(DasUtil.getSchema(element));
    result.append("'");
    result.append(" AND NAME = ");
    result.append("'");
    result.append(element.getName());
    result.append("'");
    // The TYPE filter is the uppercased enum constant name, e.g. a kind named FUNCTION filters on
    // 'FUNCTION'.
    String type = StringUtil.toUpperCase(element.getRoutineKind().name());
    result.append(" AND TYPE = ");
    result.append("'");
    result.append(StringUtil.toUpperCase(type));
    result.append("'");
    result.append(" ORDER BY LINE");
    return Pair.create(result.toString(), DbImplUtilCore.ConcatenationProps.TIGHT);
  }

  /**
   * Qualifies an identifier with its schema and, for a routine inside a package, with the package
   * name in the catalog slot of qualifiedRef.
   */
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable final DasObject target, @NotNull final DasObject ns) {
    final DasObject schema = DasUtil.getSchemaObject(ns);
    final String packageName = ns instanceof DasRoutine ? ((DasRoutine)ns).getPackageName() : null;
    // The parent object fills the catalog slot only when there is a package name; otherwise both
    // catalog arguments stay null and only the schema qualifies.
    DasObject catalog = packageName == null ? null : ns.getDasParent();
    return builder.qualifiedRef(target, identifier,
                                schema, DasUtil.getName(schema),
                                null, null,
                                catalog, packageName);
  }

  public boolean supportsCommonTableExpression() {
    return true;
  }
}
