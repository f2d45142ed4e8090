/*
 * Loads a PostgreSQL routine's signature, source text and language into its PgBaseRoutine model
 * from a single pg_proc query. Routines from other DBMS families, and objects that are not
 * PgBaseRoutine, go to the generic JdbcSourceLoader. On 8.4 and later the server's
 * pg_get_function_arguments and pg_get_function_result texts are stored as given. On older servers
 * the same texts are rebuilt from raw pg_proc columns with PgDialectHelper.SignatureBuilder and a
 * DdlBuilder. The result is true only when a matching row was found and its values were copied
 * into the routine.
 */
package com.intellij.database.dialects.postgresbase.introspector;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.PgDialectHelper;
import com.intellij.database.dialects.base.introspector.jdbc.JdbcSourceLoader;
import com.intellij.database.dialects.postgresbase.model.PgBaseRoutine;
import com.intellij.database.dialects.postgresbase.model.properties.PgVolatilityKind;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModSourceAware;
import com.intellij.database.remote.jdbc.RemoteResultSet;
import com.intellij.database.script.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public class PgBaseJdbcSourceLoader extends JdbcSourceLoader {

  @Override
  protected boolean loadRoutine(@NotNull DatabaseDialectEx dialect,
                                @NotNull BasicModSourceAware object,
                                @NotNull DatabaseConnection connection) throws Exception {
    // Without procedure-definition support, or for a non-routine object, nothing is loaded and
    // false is returned before any query runs.
    if (!dialect.supportsProcedureDefinition() || !(object instanceof DasRoutine)) return false;

    Dbms dbms = connection.getDbms();
    if (!dbms.isPostgres() || !(object instanceof PgBaseRoutine)) {
      return super.loadRoutine(dialect, object, connection);
    }
    Version curVersion = connection.getVersion();
    // since 8.4 the server can render the argument and result definitions itself
    boolean hasUseful = curVersion.isOrGreater(8, 4);
    // True below 8.1: for example, 8.0 gives true and 8.1 or 9.6 gives false.
    boolean isPre81 = !curVersion.isOrGreater(8, 1);
    PgBaseRoutine routine = (PgBaseRoutine)object;
    // Only used on pre-8.4 servers to size the argument fragments: 4 arguments gives max(10, 4) +
    // 5 = 15.
    int limit = Math.max(10, routine.getArguments().size()) + 5;

    // The column list and the extra type joins depend on hasUseful, so the callback below must
    // read columns under the same flag that built the query.
    Boolean res = DbImplUtil.executeAndGetResult(connection, "select " +
                                                  (hasUseful
                                                   ? "       pg_catalog.pg_get_function_arguments(pg_proc.oid) as arguments_def,\n" +
                                                     "       pg_catalog.pg_get_function_result(pg_proc.oid) as result_def,\n"
                                                   : "       " + PgDialectHelper.typeArg("tr", "rettype", "prorettype", isPre81) + ", " +
                                                     PgDialectHelper.select(limit, isPre81) +
                                                     "       pronargs,\n" +
                                                     "       proretset,\n") +
                                                  "       prosrc,\n" +
                                                  "       lanname\n" +
                                                  "from pg_proc " +
                                                  "join pg_namespace nsp on nsp.oid = pronamespace " +
                                                  "left join pg_language l on l.oid = prolang\n" +
                                                  (hasUseful
                                                   ? ""
                                                   : PgDialectHelper.joinType("tr", "prorettype", isPre81) + " " +
                                                     PgDialectHelper.join(limit, isPre81) + "\n") +
                                                  "where proname = " + PgDialectHelper.str(object.getName()) +
                                                  " and nsp.nspname = " + PgDialectHelper.str(DasUtil.getSchema(object)) +
                                                  // an overload is told from the others of its name by its oid
                                                  (object instanceof BasicIdentifiedElement identified && identified.getObjectId() != 0
                                                   ? " and pg_proc.oid = " + identified.getObjectId() : "") + "\n",
                                                  resultSet -> {
                                                    RemoteResultSet rs = (RemoteResultSet)resultSet;
                                                    // An empty result leaves the routine untouched and
                                                    // reports false.
                                                    if (!rs.next()) {
                                                      // Only the first row is read: the routine's own,
                                                      // picked by its oid when it has one.
                                                      return false;
                                                    }
                                                    if (hasUseful) {
                                                      routine.setArgumentsDefinition(StringUtil.nullize(rs.getString("arguments_def")));
                                                      routine.setResultsDefinition(StringUtil.nullize(rs.getString("result_def")));
                                                    }
                                                    else {
                                                      // Rebuilds the texts that newer servers supply
                                                      // themselves, using the Postgres dialect even for
                                                      // Postgres-derived DBMS.
                                                      PgDialectHelper.SignatureBuilder sigBuilder =
                                                        new PgDialectHelper.SignatureBuilder(isPre81, rs);
                                                      DdlBuilder builder =
                                                        new DdlBuilder().withDialect(DbImplUtilCore.getDatabaseDialect(Dbms.POSTGRES));
                                                      // nullize turns an empty definition, such as a
                                                      // routine with no arguments, into null.
                                                      routine.setArgumentsDefinition(StringUtil.nullize(sigBuilder.buildArguments(builder).getStatement()));
                                                      // The builder is cleared between the two uses so the
                                                      // results text does not start with the arguments
                                                      // text.
                                                      builder.clear();
                                                      routine.setResultsDefinition(StringUtil.nullize(sigBuilder.buildReturn(builder).getStatement()));
                                                    }

                                                    // prosrc is kept untrimmed as the routine's original
                                                    // source text.
                                                    routine
                                                      .setSourceText(new SimpleCompositeText(rs.getString("prosrc"),
                                                                                             CompositeText.Kind.ORIGINAL_TEXT));
                                                    routine.setLanguageName(StringUtil.nullize(rs.getString("lanname")));
                                                    if (dbms.isRedshift()) {
                                                      // On Redshift the volatility is set to VOLATILE
                                                      // without reading it, since this query selects no
                                                      // volatility column.
                                                      routine.setVolatilityKind(PgVolatilityKind.VOLATILE);
                                                    }
                                                    return true;
                                                  });

    // Compared to Boolean.TRUE so that both false and a null result count as not loaded.
    return res == Boolean.TRUE;
  }
}
