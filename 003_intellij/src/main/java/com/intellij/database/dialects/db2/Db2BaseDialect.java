/*
 * Describes the DB2 SQL dialect: it reports which features are supported, builds DDL fragments
 * such as identity clauses, qualified names and binary literals, and writes catalog queries that
 * fetch view and routine source text. Those catalog queries depend on sysCat, which finds the
 * element's data source and checks its connection URL. A URL containing ':as400:' switches them to
 * QSYS2 tables. Otherwise SYSCAT tables are used. The Dbms given to the constructor is the only
 * per-instance state and also drives the display name.
 */
package com.intellij.database.dialects.db2;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.dialects.db2.model.Db2DefType;
import com.intellij.database.dialects.db2.model.properties.Db2DataTypeSubKind;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore.ConcatenationProps;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlTableTypeBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.openapi.util.text.StringUtil.toUpperCase;

public final class Db2BaseDialect extends AbstractDatabaseDialect {

  /**
   * Read by getDbms and getDisplayName, so one class can serve several Dbms values.
   */
  private final Dbms myDbms;

  public Db2BaseDialect(final @NotNull Dbms dbms) {
    // Type mapping is handed to the base class through a DB2-specific TypeHelper.
    super(new TypeHelper.DB2TypeHelper());
    myDbms = dbms;
  }

  @Override
  public boolean supportsTableInfo() {
    return true;
  }

  @Override
  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  @Override
  public @NotNull String getDisplayName() {
    // Only a leading "IBM " is removed; e.g. "IBM Db2" becomes "Db2", while a name without that
    // prefix comes back unchanged.
    String s = StringUtil.trimStart(myDbms.getDisplayName(), "IBM ");
    return s;
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @Override
  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public boolean supportsInsertInto() {
    return true;
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder, final @NotNull String identifier, final @Nullable DasObject context, final @NotNull DasObject qualifier) {
    // Schema and catalog come from the qualifier's ancestors. A package is passed only when the
    // qualifier is a routine that reports a package name, and then the routine's parent serves as
    // the package object.
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    DasObject catalog = DasUtil.getCatalogObject(qualifier);
    String pkgName = qualifier instanceof DasRoutine ? ((DasRoutine)qualifier).getPackageName() : null;
    DasObject pkg = pkgName == null ? null : qualifier.getDasParent();
    builder = builder.qualifiedRef(context, identifier, schema, DasUtil.getName(schema), catalog, DasUtil.getName(catalog), pkg, pkgName);
    return builder;
  }

  @Override
  public @NotNull String getBinaryLiteralString(final byte @NotNull [] binaryData) {
    // The hex text of the bytes is wrapped in a BLOB(x'...') call so the literal is typed as
    // binary rather than as a character string.
    String s = "BLOB(x'" + DialectUtils.toHexString(binaryData) + "')";
    return s;
  }

  /**
   * Returns the schema name that the definition queries compare against; if no data source, local
   * source or URL can be found, the result falls back to SYSCAT.
   */
  private static @NotNull String sysCat(@NotNull DasObject element) {
    DbDataSource dataSource = element instanceof DbElement ? ((DbElement)element).getDataSource()
                              : element instanceof BasicElement ? findDataSource(element): null;
    LocalDataSource localSource = dataSource == null ? null : DbImplUtil.getLocalDataSource(dataSource);
    String url = localSource == null ? null : localSource.getUrl();
    boolean as400 = url != null && url.contains(":as400:");
    return as400 ? "SYSIBM" : "SYSCAT";
  }

  private static DbDataSource findDataSource(@NotNull DasObject element) {
    // Default and closed projects are skipped, and the first project whose facade recognizes the
    // element supplies the result; null if none does.
    for (Project openProject : ProjectManager.getInstance().getOpenProjects()) {
      if (openProject.isDefault() || !openProject.isOpen()) continue;
      DbDataSource dataSource = DbPsiFacade.getInstance(openProject).findDataSource(element);
      if (dataSource != null) return dataSource;
    }
    return null;
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath objectPath = path.getCurrent();
    // Only a schema path can be set; any other kind yields null instead of SQL.
    if (objectPath.kind != ObjectKind.SCHEMA) return null;
    // The name is inserted without quoting, e.g. schema APP gives "set schema APP".
    return String.format("set schema %s", objectPath.getName());
  }

  @Override
  public @NotNull DdlBuilder generated(@NotNull DdlBuilder builder) {
    // Always emits the same identity clause starting at 1 and stepping by 1, whatever the column.
    return builder
      .space().keywords("GENERATED", "ALWAYS", "AS", "IDENTITY").plain("(")
      .keywords("START", "WITH").space().literal("1").space()
      .keywords("INCREMENT", "BY").space().literal("1").plain(")");
  }

  @Override
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
   // The cascade argument is not forwarded; false is passed instead, so the built statement never
   // asks to cascade.
   return DialectUtils.getDropSequenceSQL(builder, sequence, false);
  }

  @Override
  public Pair<String, ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    String sysCat = sysCat(element);
    String sql;
    if (sysCat.equals("SYSIBM")) {
      // On ':as400:' sources the query itself prefixes "CREATE VIEW name AS" to the stored
      // definition. Both names are compared upper-cased, so the stored case doesn't matter.
      sql = "SELECT 'CREATE VIEW ' || TABLE_NAME || ' AS ' || VIEW_DEFINITION " +
            "FROM QSYS2.SYSVIEWS WHERE TABLE_SCHEMA = '" + DbImplUtil.escapeStr(DasUtil.getSchema(element)) +
            "' AND UPPER(TABLE_NAME) = '" + DbImplUtil.escapeStr(toUpperCase(element.getName())) + "'";
    }
    else {
      // Elsewhere only the TEXT column of the catalog's VIEWS table is selected, with no prefix
      // added.
      sql =
        "SELECT TEXT FROM " + sysCat + ".VIEWS WHERE VIEWSCHEMA = '" + DbImplUtil.escapeStr(DasUtil.getSchema(element)) + "' AND UPPER(VIEWNAME) = '" + DbImplUtil.escapeStr(toUpperCase(element.getName())) + "'";
    }
    return Pair.create(sql, ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return true;
  }

  @Override
  public @NotNull Pair<String, ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    String sysCat = sysCat(element);
    DasRoutine.Kind type = element.getRoutineKind();
    String sql;
    if (sysCat.equals("SYSIBM")) {
      // The routine kind maps to 'FUNCTION' for functions and 'PROCEDURE' for every other kind.
      sql = "SELECT ROUTINE_DEFINITION FROM QSYS2.SYSROUTINES  WHERE ROUTINE_SCHEMA='" + DbImplUtil.escapeStr(DasUtil.getSchema(element)) +
          "' AND UPPER(ROUTINE_NAME) = '" + DbImplUtil.escapeStr(toUpperCase(element.getName())) +
          "' AND ROUTINE_TYPE = '" + (type == DasRoutine.Kind.FUNCTION ? "FUNCTION" : "PROCEDURE") + "'";
    }
    else {
      // The same mapping in single-letter form: 'F' for functions, 'P' otherwise.
      sql = "SELECT TEXT FROM "+sysCat+".ROUTINES WHERE ROUTINESCHEMA='" + DbImplUtil.escapeStr(DasUtil.getSchema(element)) +
          "' AND UPPER(ROUTINENAME) = '" + DbImplUtil.escapeStr(toUpperCase(element.getName())) +
          "' AND ROUTINETYPE = '" + (type == DasRoutine.Kind.FUNCTION ? "F" : "P") + "'";
    }
    Pair<String, ConcatenationProps> pair = Pair.create(sql, ConcatenationProps.NO_CONCAT);
    return pair;
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return true;
  }

  @Override
  public boolean supportsInsertDefaultIntoAutoVal() {
    return true;
  }

  @Override
  public @Nullable SqlType getSqlType(@Nullable final PsiElement refElement, @NotNull DbElement resolved) {
    Object delegate = resolved.getDelegate();
    // Only DB2 defined types get a SQL type. The ROW sub-kind sets the last flag to true and other
    // sub-kinds to false; any other delegate gives null.
    if (delegate instanceof Db2DefType) {
      Db2DataTypeSubKind subKind = ((Db2DefType)delegate).getSubKind();
      return SqlTableTypeBase.createObjectTypeType(resolved, resolved, refElement, subKind == Db2DataTypeSubKind.ROW);
    }

    return null;
  }

  @Override
  public boolean supportsTableDefinition() {
    return true;
  }

  @Override
  public boolean hasRowId(@Nullable Version version) {
    // An unknown version counts as having row ids; otherwise 9.4 or later, e.g. 9.1 gives false
    // while 9.4 and 10.1 give true.
    return version == null || version.isOrGreater(9, 4);
  }

  @Override
  public boolean similarTo(@NotNull DatabaseDialect dialect) {
    // Any instance of this class matches, whatever Dbms it was built with.
    return dialect instanceof Db2BaseDialect;
  }
}
