/*
 * Base of the engine dialects. The display name and naming service are looked up from the engine
 * that getDbms reports, and type names come from the TypeHelper a subclass passes in. DDL for
 * views, routines, sequences and identity columns is written through DdlBuilder in a generic form.
 * Capability checks answer no except for schema changing and empty tables, and each sql*Definition
 * method throws UnsupportedOperationException, matching the false supports*Definition answers. The
 * type helper is the only instance state.
 */
package com.intellij.database.dialects.base;

import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Types;
import java.util.Locale;

/**
 * What the dialects share: type names from the engine's type helper, names written by the engine's naming service,
 * schema-qualified references, standard DDL; the definition queries and capabilities an engine has are its own.
 */
public abstract class AbstractDatabaseDialect implements DatabaseDialectEx {
  /**
   * Stateless, so one instance serves every dialect; its only method answers null.
   */
  private static final CodeStyle DEFAULT_CODE_STYLE = () -> null;
  /**
   * Fixed at construction; getTypeName is its only reader here.
   */
  private final TypeHelper myTypeHelper;

  protected AbstractDatabaseDialect(@NotNull TypeHelper typeHelper) {
    myTypeHelper = typeHelper;
  }

  @Override
  public @NotNull String getDisplayName() {
    return getDbms().getDisplayName();
  }

  @Override
  public @NotNull NamingService getNamingService() {
    return NamingServices.getNamingService(getDbms());
  }

  @Override
  public @NotNull CodeStyle getCodeStyle() {
    return DEFAULT_CODE_STYLE;
  }

  /** The type helper's name of the JDBC type with its size; the type as written where the helper has no name for it. */
  @Override
  public @NotNull String getTypeName(@NotNull DataType dataType) {
    // Types.NULL never reaches the helper. The precision is passed as both length and precision,
    // so with the standard helper a VARCHAR of precision 20 becomes "varchar(20)". A DECIMAL with
    // precision 10 and scale 2 becomes "numeric(10, 2)".
    String name = dataType.jdbcType == Types.NULL ? null :
                  myTypeHelper.getTypeName(dataType.jdbcType, dataType.getPrecision(), dataType.getPrecision(), dataType.getScale());
    // Where the helper answers null, e.g. for Types.OTHER, the type's own specification text is
    // used as written.
    return name != null ? name : dataType.getSpecification();
  }

  /** A quoted hex string, e.g. {@code '01ff'}. */
  @Override
  public String getBinaryLiteralString(byte @NotNull [] binaryData) {
    return "'" + DialectUtils.toHexString(binaryData) + "'";
  }

  @Override
  public int getJavaTypeForNativeType(@NotNull String nativeColumnTypeName) {
    // Locale.ROOT keeps lower-casing independent of the default locale; under Turkish rules "INT"
    // would not lower to "int". The whole name must match: "DOUBLE PRECISION" gives DOUBLE, but
    // "varchar(20)" or "int unsigned" fall through to OTHER.
    return switch (nativeColumnTypeName.toLowerCase(Locale.ROOT)) {
      // "bit" is read as a boolean, not as Types.BIT.
      case "bit", "boolean", "bool" -> Types.BOOLEAN;
      case "smallint" -> Types.SMALLINT;
      case "int", "integer" -> Types.INTEGER;
      case "bigint" -> Types.BIGINT;
      case "real", "float" -> Types.REAL;
      case "double", "double precision" -> Types.DOUBLE;
      case "numeric", "decimal", "number" -> Types.NUMERIC;
      case "char", "character" -> Types.CHAR;
      case "varchar", "varchar2", "text", "string" -> Types.VARCHAR;
      case "date" -> Types.DATE;
      case "time" -> Types.TIME;
      case "timestamp", "datetime" -> Types.TIMESTAMP;
      // All three binary names map to BINARY, with no varying or large-object distinction.
      case "blob", "binary", "varbinary" -> Types.BINARY;
      default -> Types.OTHER;
    };
  }

  /** The identifier qualified by its schema. */
  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable DasObject object, @NotNull DasObject qualifier) {
    // Whatever qualifier is given, only its schema object and that schema's name qualify the
    // reference.
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    return builder.qualifiedRef(object, identifier, schema, DasUtil.getName(schema), null, null, null, null);
  }

  /** A routine parameter as the engine writes it: its type, after its name in the long form. */
  protected void sqlParameter(@NotNull DdlBuilder builder, DasArgument parameter, boolean longMode) {
    // The base passes longMode straight through to the shared utility; subclasses override this to
    // change the layout.
    DialectUtils.sqlParameter(builder, parameter, longMode, 0, false);
  }

  @Override
  public @Nullable String sqlSetSearchPath(@NotNull SearchPath path) {
    // Null: the base writes no statement for switching the search path.
    return null;
  }

  @Override
  public ObjectKind getSearchPathObjectKind() {
    // Search path entries are schemas unless an engine says otherwise.
    return ObjectKind.SCHEMA;
  }

  @Override
  public boolean supportsSchemaChanging() {
    return true;
  }

  @Override
  public boolean supportsEmptyTables() {
    return true;
  }

  @Override
  public boolean supportsInsertInto() {
    return false;
  }

  @Override
  public boolean supportsInsertDefaultIntoAutoVal() {
    return false;
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return false;
  }

  @Override
  public boolean supportsLoadDatabaseList() {
    return false;
  }

  @Override
  public boolean supportsTableInfo() {
    return false;
  }

  @Override
  public boolean supportsTableDefinition() {
    return false;
  }

  @Override
  public boolean supportsViewDefinition() {
    return false;
  }

  @Override
  public boolean supportsSystemViewDefinition() {
    // Follows supportsViewDefinition, so an engine that enables view definitions gets system views
    // too unless it overrides this.
    return supportsViewDefinition();
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return false;
  }

  @Override
  public boolean supportsPackageDefinition() {
    return false;
  }

  @Override
  public boolean supportsSequenceDefinition() {
    return false;
  }

  @Override
  public boolean supportsSynonymDefinition() {
    return false;
  }

  @Override
  public Pair<String, DbImplUtilCore.ConcatenationProps> sqlTableDefinition(@NotNull DasObject element) {
    // Throws like every sql*Definition method here, matching the false answer of
    // supportsTableDefinition.
    throw new UnsupportedOperationException();
  }

  @Override
  public Pair<String, DbImplUtilCore.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Pair<String, DbImplUtilCore.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Pair<String, DbImplUtilCore.ConcatenationProps> sqlPackageDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Pair<String, DbImplUtilCore.ConcatenationProps> sqlPackageBodyDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Pair<String, DbImplUtilCore.ConcatenationProps> sqlSequenceDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Pair<String, DbImplUtilCore.ConcatenationProps> sqlSynonymDefinition(@NotNull DasObject element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public DdlBuilder sqlCreateView(@NotNull DdlBuilder builder, @NotNull DasTable view, @NotNull String definition) {
    // Writes CREATE VIEW, then the qualified view, then AS and the definition text, which is
    // inserted unchanged.
    return builder.keywords("CREATE", "VIEW").space().qualifiedRef(view).space().keyword("AS").space().plain(definition);
  }

  @Override
  public @NotNull DdlBuilder sqlDropView(@NotNull DdlBuilder builder, @NotNull DasTable view, boolean cascade) {
    return DialectUtils.getDropViewSQL(builder, view, cascade);
  }

  @Override
  public @NotNull DdlBuilder sqlDropProcedure(@NotNull DdlBuilder builder, @NotNull DasRoutine procedure) {
    // Only routines of kind FUNCTION are dropped as FUNCTION; every other kind, procedures
    // included, is dropped as PROCEDURE.
    return builder.keywords("DROP", procedure.getRoutineKind() == DasRoutine.Kind.FUNCTION ? "FUNCTION" : "PROCEDURE").space()
      .qualifiedRef(procedure);
  }

  @Override
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    return DialectUtils.getDropSequenceSQL(builder, sequence, cascade);
  }

  @Override
  public @NotNull DdlBuilder generated(@NotNull DdlBuilder builder) {
    // Starts with a space so it can follow a column's type directly and append GENERATED BY
    // DEFAULT AS IDENTITY.
    return builder.space().keywords("GENERATED", "BY", "DEFAULT", "AS", "IDENTITY");
  }

  @Override
  public boolean hasRowId(@Nullable Version version) {
    return false;
  }

  @Override
  public boolean similarTo(@NotNull DatabaseDialect dialect) {
    // Similarity means the same engine: two distinct dialect instances for the same Dbms value are
    // similar.
    return dialect.getDbms() == getDbms();
  }

  @Override
  public @Nullable SqlType getSqlType(@Nullable PsiElement refElement, @NotNull DbElement resolved) {
    // No SQL type is resolved at the base; every reference gets null.
    return null;
  }

  /** Whether running the statement may change the schema; the base tells no such statement (the SQL dialects' PSI would). */
  @Override
  public boolean triggersIntrospection(@NotNull PsiElement element) {
    return false;
  }
}
