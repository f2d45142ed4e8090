/*
 * Fetches the stored source text of Sybase ASE views, routines and triggers by running sp_helptext
 * on each object through one reused parameterized statement. For each object the consumer gets the
 * joined text, null when no text came back, or the exception raised. Members of a procedure group
 * are looked up by the group's name plus a number from getProcNum. getCurrentDb returns the name
 * of the current entry in the connection's loaded search path.
 */
package com.intellij.database.dialects.sybase;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.statements.ClosableResultsProducer;
import com.intellij.database.dataSource.connection.statements.ParameterizedStatementDecoration;
import com.intellij.database.dataSource.connection.statements.ReusableSmartStatement;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode;
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors;
import com.intellij.database.dataSource.connection.statements.StatementParameters;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialectHelper;
import com.intellij.database.dialects.mssql.TsqlDefinitionProviderBase;
import com.intellij.database.dialects.sybase.model.AseProcedure;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.remote.jdbc.RemoteResultSet;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PairConsumer;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AseDefinitionProvider extends TsqlDefinitionProviderBase {

  public boolean isSupported(@NotNull DasObject object) {
    ObjectKind kind = object.getKind();
    return kind == ObjectKind.VIEW || kind == ObjectKind.ROUTINE || kind == ObjectKind.TRIGGER;
  }

  @Override
  protected void fetchSources(@NotNull Iterable<? extends DasObject> objects,
                              @NotNull DatabaseConnection connection,
                              @NotNull PairConsumer<DasObject, Object> consumer) {
    NamingService namingService = NamingServices.getNamingService(Dbms.SYBASE);
    StringBuilder builder = new StringBuilder();
    // The statement is prepared once and run again for every object with new parameters.
    try (ReusableSmartStatement<ParameterizedStatementDecoration> statement =
           SmartStatements.poweredBy(connection).parameterized().reuse("exec sp_helptext ?, ?")) {
      for (DasObject obj : objects) {
        DasObject parent = obj.getDasParent();
        // A routine whose parent is a package is a member of a procedure group, so sp_helptext
        // gets the group's name and the member number instead of the routine's own name.
        boolean procGroup = DasUtil.getKind(parent) == ObjectKind.PACKAGE;
        String objName = procGroup ? DasUtil.getName(parent) : obj.getName();
        String name = namingService.enquote(DasUtil.getSchema(obj), ObjectKind.SCHEMA, "\"") + "." +
                      namingService.enquote(objName, obj.getKind(), "\"");
        Integer procNum = procGroup ? getProcNum(obj) : null;
        ParameterizedStatementDecoration data = new StatementParameters()
          .text(name)
          .integer(procNum == null ? null : procNum).asDecoration();
        try (ClosableResultsProducer producer =
               statement.noisy().execute(data, StandardExecutionMode.QUERY)) {
          RemoteResultSet rs = null;
          // If there is no first result set, rs stays null and ok is false, so the object gets
          // null text.
          boolean ok = producer.advance() &&
                       (rs = producer.processCurrent(StandardResultsProcessors.RESULT_SET)) != null;
          // A first result set whose first column is labelled text holds the source; any other
          // result set is skipped and the next result is tried.
          if (rs == null || "text".equalsIgnoreCase(rs.getMetaData().getColumnLabel(1))) {
            // ok, we've got our rs
          }
          else {
            boolean advanced = producer.advance();
            ok = advanced && (rs = producer.processCurrent(StandardResultsProcessors.RESULT_SET)) != null;
            // If the next result is not a result set but gives an update count other than -1, one
            // more advance is made to reach the text.
            if (!ok && advanced && producer.processCurrent(StandardResultsProcessors.updateCount(-1)) != -1) {
              ok = producer.advance() && (rs = producer.processCurrent(StandardResultsProcessors.RESULT_SET)) != null;
            }
          }
          builder.setLength(0);
          if (ok) {
            while (rs.next()) {
              builder.append(rs.getString(1));
            }
          }
          // nullize turns an empty joined string into null, so an object with no rows is reported
          // as null.
          consumer.consume(obj, StringUtil.nullize(builder.toString()));
        }
        catch (Exception e) {
          // A failure for one object is passed on as that object's value, and the loop moves on to
          // the next object.
          consumer.consume(obj, e);
        }
      }
    }
  }

  @Override
  protected @Nullable String getCurrentDb(@NotNull DatabaseConnection connection) throws SQLException {
    DatabaseDialectEx dialect = DbImplUtil.getDatabaseDialect(Dbms.SYBASE);
    SearchPath searchPath = DatabaseDialectHelper.geInstance(dialect).tryToLoadSearchPath(connection.getConnectionPoint().getDataSource(), connection);
    ObjectPath current = SearchPath.getCurrent(searchPath);
    return current == null ? null : current.getName();
  }

  /**
   * Uses an ASE procedure's position, or otherwise the name parsed as an integer. A result of -1,
   * which is also the parse fallback, gives null, and 0 becomes 1. So a name "3" gives 3, a name
   * "abc" gives null, and a position of 0 gives 1.
   */
  private static Integer getProcNum(DasObject obj) {
    int res = obj instanceof AseProcedure ? (int)((AseProcedure)obj).getPosition() : StringUtil.parseInt(obj.getName(), -1);
    return res == -1 ? null : res == 0 ? 1 : res;
  }
}
