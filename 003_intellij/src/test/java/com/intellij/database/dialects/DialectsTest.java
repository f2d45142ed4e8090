/*
 * Checks the SQL text that the dialects handed out by Engines.dialect produce for a given Dbms,
 * with no database connection. Each test builds small Obj paths (database, schema, name) and
 * compares the generated definition queries, search-path statements, qualified names, type names
 * and binary literals with exact strings. It also checks version-dependent capability answers and
 * the exceptions thrown for operations a dialect does not offer.
 */
package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.Engines.Obj;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import org.junit.jupiter.api.Test;

import java.sql.Types;

import static org.junit.jupiter.api.Assertions.*;

/** The dialects as the registry hands them out: definition queries, DDL, search paths, capability rules. */
class DialectsTest {
  @Test
  void viewAndRoutineDefinitionQueries() {
    Obj view = Engines.table("proj", "sales", "v1");
    assertEquals("SELECT view_definition FROM sales.INFORMATION_SCHEMA.VIEWS WHERE table_name='v1'",
                 Engines.dialect(Dbms.BIGQUERY).sqlViewDefinition(view).first);
    // A name with a quote checks escaping: O'Hara must come out in the literal as 'O''Hara', with
    // the quote doubled.
    Obj oHara = Engines.table("db", "S", "O'Hara");
    assertEquals("SELECT VIEW_TEXT FROM SYS.EXA_USER_VIEWS WHERE VIEW_SCHEMA = 'S' AND VIEW_NAME = 'O''Hara'",
                 Engines.dialect(Dbms.EXASOL).sqlViewDefinition(oHara).first);
    Obj proc = Engines.table("db", "HR", "ADD_JOB");
    proc.routineKind = com.intellij.database.model.DasRoutine.Kind.PROCEDURE;
    // The Oracle result is a pair: the query as first, and as second the ConcatenationProps value
    // that says how the rows it returns are joined.
    var oracle = Engines.dialect(Dbms.ORACLE).sqlProcedureDefinition(proc);
    assertEquals("select TEXT FROM SYS.ALL_SOURCE WHERE OWNER = 'HR' AND NAME = 'ADD_JOB' AND TYPE = 'PROCEDURE' ORDER BY LINE", oracle.first);
    assertEquals(DbImplUtil.ConcatenationProps.TIGHT, oracle.second);
    // The DB2_LUW query compares the routine name through UPPER and filters on ROUTINETYPE 'P',
    // because the Obj's routineKind was set to PROCEDURE just above.
    assertEquals("SELECT TEXT FROM SYSCAT.ROUTINES WHERE ROUTINESCHEMA='HR' AND UPPER(ROUTINENAME) = 'ADD_JOB' AND ROUTINETYPE = 'P'",
                 Engines.dialect(Dbms.DB2_LUW).sqlProcedureDefinition(proc).first);
  }

  @Test
  void searchPathStatementsAndQualifiedNames() {
    SearchPath schema = SearchPath.of(ObjectPath.create("my db", ObjectKind.SCHEMA));
    // The same schema name with a space is double-quoted for CLICKHOUSE but left bare for DB2_LUW.
    assertEquals("use \"my db\"", Engines.dialect(Dbms.CLICKHOUSE).sqlSetSearchPath(schema));
    assertEquals("set schema my db", Engines.dialect(Dbms.DB2_LUW).sqlSetSearchPath(schema));
    // For ORACLE a path that ends at a DATABASE yields null, because only a SCHEMA becomes an
    // alter session statement.
    assertNull(Engines.dialect(Dbms.ORACLE).sqlSetSearchPath(SearchPath.of(ObjectPath.create("x", ObjectKind.DATABASE))));
    assertEquals("alter session set current_schema = HR",
                 Engines.dialect(Dbms.ORACLE).sqlSetSearchPath(SearchPath.of(ObjectPath.create("HR", ObjectKind.SCHEMA))));

    Obj table = Engines.table("db", "PUBLIC", "T");
    DdlBuilder hsql = DbImplUtil.createBuilderForUIExec(Engines.dialect(Dbms.HSQL));
    assertEquals("DROP VIEW PUBLIC.T", Engines.dialect(Dbms.HSQL).sqlDropView(hsql, table, true).getStatement());
    DdlBuilder ase = DbImplUtil.createBuilderForUIExec(Engines.dialect(Dbms.SYBASE));
    // For SYBASE the reference to db / PUBLIC / T is just T, with no schema prefix.
    assertEquals("T", ase.qualifiedRef(table).getStatement());
    assertEquals("'users'", DbImplUtil.createBuilderForUIExec(Engines.dialect(Dbms.MONGO)).qualifiedRef(new Obj("users", ObjectKind.TABLE, null)).getStatement(),
                 "a collection under no database keeps its name");
  }

  @Test
  void typeNamesAndLiterals() {
    DatabaseDialectEx clickHouse = Engines.dialect(Dbms.CLICKHOUSE);
    // For CLICKHOUSE, MEDIUMINT is only lowercased, INT UNSIGNED is mapped to Int32 unsigned, and
    // Array(String) with Types.NULL is passed through as written.
    assertEquals("mediumint", clickHouse.getTypeName(new DataType("MEDIUMINT", 7, 0, null, Types.INTEGER)));
    assertEquals("Int32 unsigned", clickHouse.getTypeName(new DataType("INT UNSIGNED", 10, 0, null, Types.INTEGER)));
    assertEquals("Array(String)", clickHouse.getTypeName(new DataType("Array(String)", 0, 0, null, Types.NULL)));
    DatabaseDialectEx oracle = Engines.dialect(Dbms.ORACLE);
    // A NUMBER with precision 0 and scale -127 prints as bare number; with precision 10 and scale
    // 2 it prints as number(10, 2).
    assertEquals("number", oracle.getTypeName(new DataType("NUMBER", 0, -127, null, Types.NUMERIC)));
    assertEquals("number(10, 2)", oracle.getTypeName(new DataType("NUMBER", 10, 2, null, Types.NUMERIC)));
    // The bytes 1 and (byte)255 give the hex digits 01ff in all three forms; only the wrapping
    // differs per dialect.
    assertEquals("0x01ff", clickHouse.getBinaryLiteralString(new byte[]{1, (byte)255}));
    assertEquals("x'01ff'", Engines.dialect(Dbms.HSQL).getBinaryLiteralString(new byte[]{1, (byte)255}));
    assertEquals("BLOB(x'01ff')", Engines.dialect(Dbms.DB2_LUW).getBinaryLiteralString(new byte[]{1, (byte)255}));
  }

  @Test
  void capabilitiesAndUnsupportedOperations() {
    assertEquals("Db2 LUW", Engines.dialect(Dbms.DB2_LUW).getDisplayName());
    // For DB2_LUW, a null version answers true and version 9.1 answers false; for ORACLE, version
    // 8.0 answers true.
    assertTrue(Engines.dialect(Dbms.DB2_LUW).hasRowId(null));
    assertFalse(Engines.dialect(Dbms.DB2_LUW).hasRowId(Version.of(9, 1)));
    assertTrue(Engines.dialect(Dbms.ORACLE).hasRowId(Version.of(8, 0)));
    assertEquals(ObjectKind.DATABASE, Engines.dialect(Dbms.SYBASE).getSearchPathObjectKind());
    UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class,
      () -> Engines.dialect(Dbms.BIGQUERY).sqlDropSequence(new DdlBuilder(), Engines.table("p", "s", "seq"), false));
    assertEquals("BigQuery does not support dropping sequences", e.getMessage());
    // CLICKHOUSE has no table definition query, so asking for one throws.
    assertThrows(UnsupportedOperationException.class, () -> Engines.dialect(Dbms.CLICKHOUSE).sqlTableDefinition(Engines.table("d", "s", "t")));
  }
}
