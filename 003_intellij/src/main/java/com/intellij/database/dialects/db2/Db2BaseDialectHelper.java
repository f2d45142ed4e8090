/*
 * Loads live DB2 metadata over an open connection: row count, collation and creation time from
 * syscat.tables, the current schema as the search path, and a table's DDL. Each method builds SQL
 * from escaped names and reads the result through DbImplUtil. Loading a definition takes two round
 * trips: a procedure call that returns a token, then a query keyed on that token.
 */
package com.intellij.database.dialects.db2;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.Either;
import com.intellij.database.dataSource.connection.EitherKt;
import com.intellij.database.dataSource.connection.statements.CallableSmartStatement;
import com.intellij.database.dataSource.connection.statements.CallableStatementData;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.connection.statements.StagedException;
import com.intellij.database.dataSource.connection.statements.StandardExecutionMode;
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors;
import com.intellij.database.dataSource.connection.statements.StatementParameters;
import com.intellij.database.dialects.DatabaseDialectHelper;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbTable;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore.ConcatenationProps;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.QNameUtil;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.text.StringUtil;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class Db2BaseDialectHelper extends DatabaseDialectHelper {

  @Override
  public @NotNull Map<String, Object> tryToLoadTableInfo(@NotNull final DbTable element,
                                                         final @NotNull DatabaseConnection connection) throws Exception {
    Dbms dbms = connection.getDbms();
    // The owner is matched exactly against the schema name. The table name becomes a LIKE pattern,
    // so it is escaped with escapeSql to go with the ESCAPE '#' clause.
    String q = String.format("SELECT tabname, card, collationname, create_time FROM syscat.tables WHERE owner = '%s' AND tabname LIKE '%s' ESCAPE '#'",
                             DbImplUtil.escapeStr(DasUtil.getSchema(element)),
                             DbImplUtil.escapeSql(element.getName(), true, dbms));
    // Result columns are stored under new keys: CARD as rows, COLLATIONNAME as collation and
    // CREATE_TIME as created.
    Map<String, Object> map = DbImplUtil.resultRowAsMap(connection, q,
                                                        "CARD", "rows",
                                                        "COLLATIONNAME", "collation",
                                                        "CREATE_TIME", "created");
    return map;
  }

  @Override
  public SearchPath tryToLoadSearchPath(@NotNull DasDataSource system, @NotNull DatabaseConnection connection) throws SQLException {
    Dbms dbms = connection.getDbms();
    String schemaName =
      DbImplUtil.concatStringResults(connection, dbms, "select current_schema from sysibm.sysdummy1", 1, ConcatenationProps.LINES);
    // An empty or null answer gives a null search path rather than an empty one.
    return StringUtil.isEmpty(schemaName) ? null : SearchPath.of(ObjectPath.create(schemaName, ObjectKind.SCHEMA));
  }

  @Override
  public @NotNull String tryToLoadTableDefinition(final @NotNull DasTable table, @NotNull DatabaseConnection connection) throws Exception {
    // the procedure returns an operation token in its second parameter; the generated DDL is then read from DB2LOOK_INFO
    CallableSmartStatement statement = SmartStatements.poweredBy(connection).call();
    // Parameter 1 is the qualified table name, which the call appends to the fixed option string
    // with ||. Parameter 2 is registered as an INTEGER output to receive the token.
    CallableStatementData callData = new StatementParameters()
      .text(QNameUtil.getQualifiedName(table)).parameter(2, Types.INTEGER).asCallData("CALL SYSPROC.DB2LK_GENERATE_DDL('-e -td ; -t ' || ?, ?)");
    // A failure comes back as the Left side of the Either instead of being thrown.
    Either<StagedException, Integer> token = statement.execute(callData, StandardExecutionMode.UPDATE, StandardResultsProcessors.parameterRetriever(2));
    Dbms dbms = connection.getDbms();
    // On failure a message string is returned in place of DDL. Otherwise the statements stored
    // under the token are read, and one trailing ';' is trimmed, since '-td ;' makes ';' the
    // terminator.
    String definition =
      token.isLeft() ? "Failed to load table definition" :
      StringUtil.trimEnd(DbImplUtil.concatStringResults(connection, dbms,
                                                        "SELECT SQL_STMT FROM SYSTOOLS.DB2LOOK_INFO WHERE OP_TOKEN = " + EitherKt.tryGet(token), 1,
                                                        ConcatenationProps.NO_CONCAT),
                         ";");
    return definition;
  }
}
