/*
 * Checks the engines' DatabaseErrorHandler: the query offset read from a driver message, the
 * message built from an exception with its cause or chain, and the fixes handed to the consumer
 * for a missing driver class and a forced IPv4 option. Handlers come from the registrations
 * through Engines; the tests use only a mock project and local data sources, never a server.
 */
package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.mock.MockProject;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Driver errors as the user reads them, with their fixes, and where in the query an error is. */
class ErrorHandlersTest {
  private static final Project PROJECT = new MockProject();

  @Test
  void errorOffsetInTheQuery() {
    DatabaseErrorHandler bigQuery = Engines.get(DatabaseErrorHandler.EP, Dbms.BIGQUERY);
    String query = "select 1\nfrom t whre x";
    assertEquals(query.indexOf("whre"), bigQuery.getErrorOffsetFromException(PROJECT, new Exception("Message: Syntax error: Unexpected at [2:8]"), query));
    assertEquals(-1, bigQuery.getErrorOffsetFromException(PROJECT, new Exception("Access denied"), query));

    DatabaseErrorHandler sqlite = Engines.get(DatabaseErrorHandler.EP, Dbms.SQLITE);
    String select = "select * fro t";
    // The expected offset is the first occurrence of the token named after near, 9 here; a message
    // without near gives -1.
    assertEquals(select.indexOf("fro"), sqlite.getErrorOffsetFromException(PROJECT, new SQLException("[SQLITE_ERROR] SQL error or missing database (near \"fro\": syntax error)"), select));
    assertEquals(-1, sqlite.getErrorOffsetFromException(PROJECT, new SQLException("no such table: t"), select));
  }

  @Test
  void messagesOfDriverErrors() {
    DatabaseErrorHandler handler = Engines.get(DatabaseErrorHandler.EP, Dbms.SQLITE);
    SQLException cause = new SQLException("no such table: t", "HY000", 1);
    SQLException wrapped = new SQLException("query failed", cause);
    // The outer message comes first, then the cause on its own line, prefixed with its SQL state
    // and vendor code in brackets.
    assertEquals("query failed\n[HY000][1] no such table: t", handler.getErrorMessage(null, wrapped, cause, null));

    SQLException first = new SQLException("first");
    first.setNextException(new SQLException("second"));
    // Exceptions linked with setNextException are joined one per line.
    assertEquals("first\nsecond", handler.getErrorMessage(null, first, first, null));

    LocalDataSource dataSource = new LocalDataSource("local", Dbms.SQLITE, "jdbc:sqlite:x");
    RemoteException remote = new RemoteException("lost", new java.io.EOFException());
    // A RemoteException caused by EOFException reads as the data source's name followed by process
    // exited.
    assertEquals("local: process exited", handler.getErrorMessage(dataSource, remote, remote.getCause(), null));

    List<DatabaseErrorHandler.Fix> fixes = new ArrayList<>();
    DatabaseErrorHandler.Fix fix = new DatabaseErrorHandler.Fix() {
      @Override
      public String getName() {
        return "Download";
      }

      @Override
      public void apply(com.intellij.database.view.ui.DatabaseConfigEditor editor) {
      }
    };
    DatabaseErrorHandler.KnownException known = new DatabaseErrorHandler.KnownException("Set up the driver", List.of(fix));
    // A KnownException shows its own message and passes its fixes to the consumer.
    assertEquals("Set up the driver", handler.getErrorMessage(dataSource, known, known, fixes::add));
    assertEquals(List.of(fix), fixes);
  }

  @Test
  void driverClassNotFoundOffersToEditTheDriver() {
    DatabaseErrorHandler handler = Engines.get(DatabaseErrorHandler.EP, Dbms.SQLITE);
    LocalDataSource dataSource = new LocalDataSource("local", Dbms.SQLITE, "jdbc:sqlite:x");
    dataSource.setDatabaseDriver(new DatabaseDriverImpl());
    List<DatabaseErrorHandler.Fix> fixes = new ArrayList<>();
    ClassNotFoundException cause = new ClassNotFoundException("org.sqlite.JDBC");
    // A fresh DatabaseDriverImpl has no files, so the message says so after naming the class, and
    // the single fix offered edits the driver settings.
    assertEquals("Driver class 'org.sqlite.JDBC' not found. The driver has no files.", handler.getErrorMessage(dataSource, cause, cause, fixes::add));
    assertEquals(List.of("Edit driver settings"), fixes.stream().map(DatabaseErrorHandler.Fix::getName).toList());
  }

  @Test
  void preferIPv4FixRemovesTheForcedOption() {
    DatabaseErrorHandler handler = Engines.get(DatabaseErrorHandler.EP, Dbms.SQLITE);
    LocalDataSource dataSource = new LocalDataSource("local", Dbms.SQLITE, "jdbc:sqlite:x");
    dataSource.setVmOptions("-Xmx512m -Djava.net.preferIPv4Stack=true");
    List<DatabaseErrorHandler.Fix> fixes = new ArrayList<>();
    java.net.SocketException cause = new java.net.SocketException("Protocol family unavailable");
    assertEquals("Protocol family unavailable", handler.getErrorMessage(dataSource, cause, cause, fixes::add));
    assertEquals(List.of("Remove -Djava.net.preferIPv4Stack from data source settings"), fixes.stream().map(DatabaseErrorHandler.Fix::getName).toList());
    // Applying the fix with no editor still edits the data source: the option goes and -Xmx512m
    // stays.
    fixes.get(0).apply(null);
    assertEquals("-Xmx512m", dataSource.getVmOptions());

    fixes.clear();
    dataSource.setVmOptions("-Xmx512m");
    handler.getErrorMessage(dataSource, cause, cause, fixes::add);
    assertEquals(List.of(), fixes, "no option to remove and none forced by the IDE: no fix");
  }
}
