/*
 * Answers PostgreSQL-family metadata requests by running catalog queries over an open
 * DatabaseConnection and shaping the rows for the IDE: row estimates, the session search path,
 * routine DDL and database names. Table DDL comes straight from PgDialectHelper. Routine DDL is
 * taken from the server's own pg_get_functiondef on 8.4 and later. When the server is older or
 * that call fails, the DDL is rebuilt by reading pg_proc columns into a DdlBuilder. Each method
 * issues its own query, and the only state kept is within a single call.
 */
package com.intellij.database.dialects.postgresbase;

import com.google.common.collect.Iterables;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode;
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialectHelper;
import com.intellij.database.dialects.PgDialectHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbTable;
import com.intellij.database.remote.jdbc.RemoteResultSet;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Every method takes a live DatabaseConnection and may throw on SQL errors; none of them caches
 * results.
 */
public class PgDialectHelperBase extends DatabaseDialectHelper {
  @NotNull
  public String tryToLoadTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection) throws Exception {
    // Delegates the whole lookup to PgDialectHelper and uses only this table and connection.
    return PgDialectHelper.getTableDefinition(table, connection);
  }

  @NotNull
  public Map<String, Object> tryToLoadTableInfo(@NotNull DbTable element, @NotNull DatabaseConnection connection) throws Exception {
    // The schema and table name are escaped for LIKE with '#' as the escape character, so a
    // literal '%' or '_' in a name is not treated as a wildcard; relkind 'r' or 'v' keeps the
    // match to ordinary tables and views, and reltuples is the planner's row estimate, cast to an
    // integer under the key "rows".
    Dbms dbms = connection.getDbms();
    return DbImplUtil.resultRowAsMap(connection, String.format(
      "SELECT CAST(reltuples as INT) as rows FROM pg_catalog.pg_class C\n" +
      "  LEFT JOIN pg_catalog.pg_namespace N ON (N.oid = C.relnamespace)\n" +
      "WHERE (relkind = 'r' OR relkind = 'v') AND nspname LIKE '%s' ESCAPE '#' AND relname LIKE '%s' ESCAPE '#'",
      DbImplUtil.escapeSql(DasUtil.getSchema(element), true, dbms), DbImplUtil.escapeSql(element.getName(), true, dbms)
    ));
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    // current_schemas(false) lists the effective search-path schemas in order, leaving out
    // implicit ones such as pg_catalog.
    Map<String, Object> map = DbImplUtil.resultRowAsMap(connection, "select current_database() as a, current_schemas(false) as b");
    String db = String.valueOf(map.get("a"));
    Object[] schemas = ObjectUtils.tryCast(map.get("b"), Object[].class);
    // A missing database name or an empty schema array yields no search path (null) rather than an
    // empty one.
    if (StringUtil.isEmpty(db) || schemas == null || schemas.length == 0) return null;
    ObjectPath dbPath = ObjectPath.create(db, ObjectKind.DATABASE);
    // Non-string array elements are dropped, and each schema is placed under the current database,
    // keeping the server's order.
    return SearchPath.of(
      JBIterable.of(schemas).filter(String.class).transform(name -> dbPath.append(name, ObjectKind.SCHEMA)).toList());
  }

  @Override
  @NotNull
  public String tryToLoadProcedureDefinition(@NotNull DasRoutine proc, @NotNull DatabaseConnection connection) throws Exception {
    Dbms dbms = connection.getDbms();
    DatabaseDialectEx dialect = DbImplUtil.getDatabaseDialect(dbms);
    Version curVersion = connection.getVersion();
    DdlBuilder builder = new DdlBuilder().withDialect(dialect).qualifyReferences(true);

    // All overloads sharing this name and schema match, so their definitions are joined line by
    // line into one string; any failure is logged at info level and falls through to the manual
    // rebuild below.
    if (curVersion.isOrGreater(8, 4)) {
      try {
        String s = DbImplUtil.concatStringResults(connection, dbms,
                                                  "SELECT pg_get_functiondef(p.oid) FROM pg_proc p " +
                                                  "JOIN pg_namespace n ON n.oid=pronamespace " +
                                                  "WHERE proname = " + PgDialectHelper.str(proc.getName()) +
                                                  " AND nspname = " + PgDialectHelper.str(DasUtil.getSchema(proc)),
                                                  0, DbImplUtilCore.ConcatenationProps.LINES);
        return s;
      }
      catch (Exception e) {
        Logger.getInstance(getClass()).info(e);
      }
    }
    // older servers or failed pg_get_functiondef: assemble the definition from pg_proc columns
    boolean isPre81 = Version.of(8, 0).isOrGreater(curVersion);
    // Sizes the argument fragments from the routine's argument count: 3 arguments gives max(10, 3)
    // + 5 = 15, and 12 arguments gives 17.
    int limit = Math.max(10, Iterables.size(proc.getArguments())) + 5;
    String s = (
                 "SELECT proname, proisagg, prosecdef, proisstrict, proretset, provolatile, pronargs, prosrc, probin,\n" +
                 "       lanname, \n" +
                 PgDialectHelper.typeArg("tr", "rettype", "prorettype", isPre81) + ",\n" +
                 PgDialectHelper.select(limit, isPre81) + "\n" +
                 "       " + (isPre81 ? "null dummy" : "proargmodes, pg_catalog.pg_get_expr(proargdefaults, 0) as proargdefaults") +
                 "\n  FROM pg_proc\n" +
                 "  JOIN pg_namespace nsp ON nsp.oid=pronamespace\n" +
                 "  JOIN pg_language l ON l.oid=prolang\n" +
                 PgDialectHelper.joinType("tr", "prorettype", isPre81) + "\n" +
                 PgDialectHelper.join(limit, isPre81) +
                 "  WHERE proname = " + PgDialectHelper.str(proc.getName()) +
                 " AND nsp.nspname = " + PgDialectHelper.str(DasUtil.getSchema(proc)) +
                 "\n"
    );

    // Each result row is one overload, and each one emits a full CREATE OR REPLACE FUNCTION
    // statement that newStatement separates from the next.
    SmartStatements.poweredBy(connection).simple().noisy().execute(s, StandardExecutionMode.QUERY, StandardResultsProcessors.results(
      resultSet -> {
        RemoteResultSet rs = (RemoteResultSet)resultSet;
        while (rs.next()) {
          builder.keywords("CREATE", "OR", "REPLACE", "FUNCTION").space().qualifiedRef(proc).symbol("(");
          // The signature builder reads the argument and return-type columns from the current row,
          // so it is created again for each row.
          PgDialectHelper.SignatureBuilder signatureBuilder = new PgDialectHelper.SignatureBuilder(isPre81, rs);
          signatureBuilder.buildArguments(builder);
          builder.symbol(")");
          builder.newLine()
            .space(2)
            .keyword("RETURNS").space();
          signatureBuilder.buildReturn(builder);

          String language = rs.getString("lanname");
          String src = ObjectUtils.notNull(rs.getString("prosrc"), "").trim();
          // C functions use PostgreSQL's two-literal form AS 'object file', 'link symbol', and the
          // trimmed prosrc is the symbol.
          if ("c".equals(language)) {
            builder.newLine()
              .keyword("AS").newLine()
              .symbol("'").plain(rs.getString("probin")).symbol("'")
              .symbol(",").space()
              .symbol("'").plain(src).symbol("'");
          }
          else {
            // Any other language gets its body inside $BODY$ dollar quotes, so quotes within the
            // source need no escaping.
            builder.newLine()
              .keyword("AS").newLine()
              .plain("$BODY$").newLine()
              .plain(src).newLine()
              .plain("$BODY$").newLine()
              .keyword("LANGUAGE").space()
              .plain(language).space();
          }

          String provolatile = rs.getString("provolatile");
          // provolatile is 'v', 'i' or 's'; any other value, null included, falls to STABLE.
          if ("v".equals(provolatile)) {
            builder.keyword("VOLATILE");
          }
          else if ("i".equals(provolatile)) {
            builder.keyword("IMMUTABLE");
          }
          else {
            builder.keyword("STABLE");
          }
          if (rs.getBoolean("proisstrict")) {
            builder.space().keyword("STRICT");
          }
          if (rs.getBoolean("prosecdef")) {
            builder.space().keyword("SECURITY DEFINER");
          }
          builder.newStatement();
        }
      }
    ));

    // When no pg_proc row matched, nothing was appended, so the builder's statement is returned as
    // it stands.
    return builder.getStatement();
  }

  @NotNull
  public List<String> tryToLoadDatabaseList(@NotNull DatabaseConnection connection) throws SQLException {
    // Template databases are filtered out, so only databases users connect to are listed.
    return DbImplUtil.executeAndGetResult(connection, "SELECT datname as name FROM pg_database WHERE datistemplate = false",
                                          DbImplUtil.RS_AS_STRING_LIST);
  }
}
