/*
 * Runs the dialect helpers and definition providers against live JDBC connections opened by
 * Engines.connect: in-memory or temp-directory SQLite, HSQLDB and Derby databases, and PostgreSQL
 * and MariaDB servers whose URLs come from Engines.serverUrl. Each test first creates its own
 * objects through run, then asks a helper for a table definition, search path, database list,
 * routine source, SSL state or time zone, and compares the result with what was created. The
 * helper, provider or loader is looked up per Dbms from an extension point through Engines.get.
 * The current helper turns a loaded SearchPath into one comparable string.
 */
package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.console.ExecutionEnvironmentHelper;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.Engines.Obj;
import com.intellij.database.dialects.base.introspector.jdbc.JdbcSourceLoader;
import com.intellij.database.dialects.postgres.model.PgModels;
import com.intellij.database.dialects.postgres.model.PgRoutine;
import com.intellij.database.dialects.postgres.model.PgSchema;
import com.intellij.database.dialects.postgresgreenplumbase.PgGPlumBaseDialect;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.util.ThreeState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The dialect helpers and definition providers over JDBC: SQLite, HSQLDB and Derby embedded; PostgreSQL and MariaDB
 * on the servers the build starts (skipped without them, see the README).
 */
class JdbcHelpersTest {
  /**
   * Executes the statements in the given order on one Statement, which try-with-resources closes;
   * the first SQLException stops the rest and is passed on to the test.
   */
  private static void run(DatabaseConnection connection, String... statements) throws SQLException {
    try (Statement statement = connection.getRemoteConnection().createStatement()) {
      for (String sql : statements) statement.execute(sql);
    }
  }

  /**
   * Walks from the current path up through the parent links and inserts each level at the front,
   * so the root comes first: schema APP under database PUBLIC gives "database PUBLIC / schema
   * APP". A path with no current entry gives an empty string.
   */
  private static String current(SearchPath path) {
    List<String> names = new java.util.ArrayList<>();
    for (ObjectPath p = path.getCurrent(); p != null; p = p.parent) names.add(0, p.kind + " " + p.getName());
    return String.join(" / ", names);
  }

  @Test
  void sqliteTableDefinition(@TempDir Path dir) throws Exception {
    // The database file lives in the JUnit temporary directory, so each run starts with no tables.
    DatabaseConnection connection = Engines.connect(Dbms.SQLITE, "jdbc:sqlite:" + dir.resolve("t.db"));
    run(connection, "create table emp (id integer primary key, name text not null)");
    DatabaseDialectHelper helper = Engines.get(DatabaseDialectHelper.EP, Dbms.SQLITE);
    assertEquals("CREATE TABLE emp (id integer primary key, name text not null)",
                 helper.tryToLoadTableDefinition(Engines.table("main", "main", "emp"), connection));
    // A table that does not exist, with a quote in its name, gives an empty definition rather than
    // an exception.
    assertEquals("", helper.tryToLoadTableDefinition(Engines.table("main", "main", "it's"), connection));
    assertEquals("schema main", current(helper.tryToLoadSearchPath(connection.getConnectionPoint().getDataSource(), connection)));
  }

  @Test
  void hsqldbSearchPathAndRoutineSource() throws Exception {
    // The HSQLDB database lives only in memory; set schema APP makes APP the current schema that
    // the search path check reads back.
    DatabaseConnection connection = Engines.connect(Dbms.HSQL, "jdbc:hsqldb:mem:h20;user=SA");
    run(connection, "create schema APP", "set schema APP",
        "create function TWICE(x int) returns int return x * 2");
    DatabaseDialectHelper helper = Engines.get(DatabaseDialectHelper.EP, Dbms.HSQL);
    assertEquals("database PUBLIC / schema APP", current(helper.tryToLoadSearchPath(connection.getConnectionPoint().getDataSource(), connection)));

    AbstractDefinitionProvider provider = Engines.get(AbstractDefinitionProvider.EP, Dbms.HSQL);
    Obj twice = Engines.table("PUBLIC", "APP", "TWICE");
    // The routine and the missing routine share the schema of the twice table Obj; only the kind
    // differs from that table.
    Obj routine = new Obj("TWICE", ObjectKind.ROUTINE, (Obj)twice.getDasParent());
    Obj missing = new Obj("NONE", ObjectKind.ROUTINE, (Obj)twice.getDasParent());
    // The key set holds both routines, including the one with no source (its value is null), but
    // not the table. The routine's source is matched in the form the engine stores it, RETURN X*2.
    Map<?, Object> sources = provider.loadSources(List.of(routine, missing, twice), connection);
    assertEquals(List.of(routine, missing), List.copyOf(sources.keySet()), "tables have no source here");
    assertTrue(String.valueOf(sources.get(routine)).contains("RETURN X*2"), String.valueOf(sources.get(routine)));
    assertNull(sources.get(missing));
  }

  @Test
  void derbyCurrentSchema(@TempDir Path dir) throws Exception {
    DatabaseConnection connection = Engines.connect(Dbms.DERBY, "jdbc:derby:" + dir.resolve("d") + ";create=true");
    run(connection, "create schema SALES", "set schema SALES");
    DatabaseDialectHelper helper = Engines.get(DatabaseDialectHelper.EP, Dbms.DERBY);
    assertEquals("schema SALES", current(helper.tryToLoadSearchPath(connection.getConnectionPoint().getDataSource(), connection)));
  }

  @Test
  void postgresTableDefinitionSearchPathAndDatabases() throws Exception {
    // Dropping the schema with cascade and creating it again lets the test rerun on a server that
    // still holds objects from a previous run.
    DatabaseConnection connection = Engines.connect(Dbms.POSTGRES, Engines.serverUrl("devtools.pg.url"));
    run(connection, "drop schema if exists h20 cascade", "create schema h20",
        "create table h20.\"Emp\" (id int primary key, name varchar(20) not null default 'x', boss int references h20.\"Emp\")");
    DatabaseDialectHelper helper = Engines.get(DatabaseDialectHelper.EP, Dbms.POSTGRES);
    // The expected text is the server's own spelling: int becomes integer, varchar(20) becomes
    // character varying(20), the default gets a cast, and the constraint names Emp_pkey and
    // Emp_boss_fkey are the ones the server generated.
    assertEquals("""
                   create table h20."Emp"
                   (
                       id integer not null,
                       name character varying(20) not null default 'x'::character varying,
                       boss integer,
                       constraint "Emp_pkey" PRIMARY KEY (id),
                       constraint "Emp_boss_fkey" FOREIGN KEY (boss) REFERENCES h20."Emp"(id)
                   );
                   """, helper.tryToLoadTableDefinition(Engines.table("postgres", "h20", "Emp"), connection));
    // With search_path h20, public the current entry is the first schema, h20, under the
    // connection's catalog.
    run(connection, "set search_path = h20, public");
    SearchPath path = helper.tryToLoadSearchPath(connection.getConnectionPoint().getDataSource(), connection);
    assertEquals("database " + connection.getRemoteConnection().getCatalog() + " / schema h20", current(path));
    assertTrue(helper.tryToLoadDatabaseList(connection).contains(connection.getRemoteConnection().getCatalog()));
  }

  @Test
  void postgresSourceOfAnOverloadedFunction() throws Exception {
    DatabaseConnection connection = Engines.connect(Dbms.POSTGRES, Engines.serverUrl("devtools.pg.url"));
    run(connection, "drop schema if exists calc cascade", "create schema calc",
        "create function calc.twice(x int) returns int language sql as 'select x * 2'",
        "create function calc.twice(x text) returns text language sql as 'select x || x'");
    // The table "t" is only a way to reach the calc schema Obj; the routine is created as its
    // child, with no overload chosen.
    Obj twice = Engines.table("postgres", "calc", "t").parent.child("twice", ObjectKind.ROUTINE);
    String source = Engines.get(DatabaseDialectHelper.EP, Dbms.POSTGRES).tryToLoadProcedureDefinition(twice, connection);
    // Loading by name alone returns both overloads in one text, each as its own CREATE OR REPLACE
    // FUNCTION.
    assertTrue(source.contains("CREATE OR REPLACE FUNCTION calc.twice(x integer)\n RETURNS integer\n") &&
               source.contains("CREATE OR REPLACE FUNCTION calc.twice(x text)\n RETURNS text\n") &&
               source.contains("select x || x"), source);

    // the schema model's routine gets the source of its own overload, known by its oid
    PgSchema calc = PgModels.newModel().getRoot().getDatabases().createNewOne().getSchemas().createNewOne();
    calc.setName("calc");
    // This subclass only changes supportsProcedureDefinition to true, and it is the dialect passed
    // to loadSource below.
    DatabaseDialectEx withDefinitions = new PgGPlumBaseDialect(Dbms.POSTGRES) {
      @Override
      public boolean supportsProcedureDefinition() {
        return true;
      }
    };
    for (String overload : List.of("int", "text")) {
      PgRoutine routine = calc.getRoutines().createNewOne();
      routine.setName("twice");
      try (Statement statement = connection.getRemoteConnection().createStatement();
           ResultSet rs = statement.executeQuery("select 'calc.twice(" + overload + ")'::regprocedure::oid")) {
        assertTrue(rs.next());
        routine.setObjectId(rs.getLong(1));
      }
      assertTrue(Engines.get(JdbcSourceLoader.EP, Dbms.POSTGRES).loadSource(withDefinitions, routine, connection));
      assertEquals(overload.equals("int") ? "x integer" : "x text", routine.getArgumentsDefinition());
      assertEquals(overload.equals("int") ? "select x * 2" : "select x || x",
                   ((BaseModel.BaseElement<?>)routine).getSourceText().getText());
    }
  }

  @Test
  void mysqlSslStateAndTimeZoneChangeOnMariadb() throws Exception {
    DatabaseConnection connection = Engines.connect(Dbms.MARIA, Engines.serverUrl("devtools.mariadb.url"));
    ExecutionEnvironmentHelper helper = Engines.get(ExecutionEnvironmentHelper.EP, Dbms.MARIA);
    // ThreeState.NO is expected because the build's server has no SSL.
    assertEquals(ThreeState.NO, helper.getSslState(connection), "the build's server takes no SSL");
    ExecutionEnvironmentHelper.TimeZoneManager manager = helper.getTimeZoneManager();
    assertTrue(manager.canChange());
    // The change applies to the session, so the same connection then reads @@session.time_zone
    // back as +03:00.
    manager.changeTimeZone(connection, "+03:00");
    try (Statement statement = connection.getRemoteConnection().createStatement();
         ResultSet rs = statement.executeQuery("select @@session.time_zone")) {
      assertTrue(rs.next());
      assertEquals("+03:00", rs.getString(1));
    }
  }
}
