/*
 * Checks, per engine, the statements the data editor's DML helpers produce: a page query with its
 * limit and row id, where the limit goes, INSERTs one per row or as one statement, and an UPDATE
 * that finds its row by old values. Each case builds a task, gives it to the engine's registered
 * helper through Engines and compares the exact SQL, bound values and offsets. The last test runs
 * a generated UPDATE on a live MariaDB server and is skipped when none is configured.
 */
package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.Either;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.mutating.ColumnQueryData;
import com.intellij.database.datagrid.mutating.RowMutation;
import com.intellij.database.datagrid.mutating.RowQueryData;
import com.intellij.database.dialects.Engines.Obj;
import com.intellij.database.dialects.base.LimitPlace;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.run.ReservedCellValue;
import com.intellij.database.script.generator.dml.InsertRowsTask;
import com.intellij.database.script.generator.dml.MultiInsertRowsTask;
import com.intellij.database.script.generator.dml.SelectTask;
import com.intellij.database.script.generator.dml.UpdateRowTask;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DdlBuilder;
import org.junit.jupiter.api.Test;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import static com.intellij.database.dialects.Engines.dmlHelper;
import static org.junit.jupiter.api.Assertions.*;

/** The data editor's statements per engine: a page of rows with its limit and row id, new rows, a changed row. */
class DmlTest {
  /**
   * CREATED has the COMPUTED attribute; the insert test expects such a column left out of the
   * INSERT even when the row gives it a value.
   */
  private static final DataConsumer.Column ID = new DataConsumer.Column("ID", "NUMBER", Set.of());
  private static final DataConsumer.Column NAME = new DataConsumer.Column("NAME", "VARCHAR2", Set.of());
  private static final DataConsumer.Column CREATED = new DataConsumer.Column("CREATED", "DATE", Set.of(DataConsumer.Column.Attribute.COMPUTED));

  /**
   * A new builder from the engine's registered dialect, so quoting and naming follow that engine.
   */
  private static DdlBuilder builder(Dbms dbms) {
    return DbImplUtil.createBuilderForUIExec(Engines.dialect(dbms));
  }

  @Test
  void selectAPageWithTheLimitWhereTheEngineWritesIt() {
    Obj table = Engines.table("db", "HR", "EMP");
    // Oracle writes no LIMIT clause: a page of 10 wraps the select in a subquery filtered on
    // ROWNUM <= 10, with ROWID added to the inner select list.
    SelectTask oracle = new SelectTask(builder(Dbms.ORACLE), table, com.intellij.database.script.generator.dml.AllColumns.INSTANCE,
                                       null, null, null, 10, 0, null, true, false);
    assertEquals("SELECT * FROM (SELECT t.*, ROWID FROM HR.EMP t) WHERE ROWNUM <= 10", dmlHelper(Dbms.ORACLE).generate(oracle).getStatement());

    // Sybase puts the limit as TOP after SELECT; alias e makes the list e.*, and the table is
    // written without its schema.
    SelectTask sybase = new SelectTask(builder(Dbms.SYBASE), table, com.intellij.database.script.generator.dml.AllColumns.INSTANCE,
                                       "e", null, null, 5, 0, null, false, false);
    assertEquals("SELECT TOP 5 e.* FROM EMP e", dmlHelper(Dbms.SYBASE).generate(sybase).getStatement());

    // A limit of 0 writes no clause, and HSQLDB adds no row id column although the same flag as
    // Oracle's is passed.
    SelectTask all = new SelectTask(builder(Dbms.HSQL), table, com.intellij.database.script.generator.dml.AllColumns.INSTANCE,
                                    null, null, null, 0, 0, null, true, false);
    assertEquals("SELECT t.* FROM HR.EMP t", dmlHelper(Dbms.HSQL).generate(all).getStatement(), "no limit, no row id in HSQLDB");
  }

  @Test
  void limitPlacesAndEditableKinds() {
    assertEquals(LimitPlace.BOTH, dmlHelper(Dbms.TIBERO).getPlaceForLimit());
    assertEquals(LimitPlace.END, dmlHelper(Dbms.FILEMAKER).getPlaceForLimit());
    assertEquals(LimitPlace.END, dmlHelper(Dbms.SQLITE).getPlaceForLimit());
    assertEquals(LimitPlace.BEGIN, dmlHelper(Dbms.FIREBIRD).getPlaceForLimit());
    // The text comes from each engine's helper although HSQLDB's dialect is passed to all three,
    // and the leading space lets it follow the query. With 3 rows and offset 6 SQLite gives LIMIT
    // 3 OFFSET 6; Firebird, whose place is BEGIN, appends nothing when the last argument is true.
    assertEquals(" FETCH FIRST 3 ROWS ONLY", dmlHelper(Dbms.FILEMAKER).appendLimit(new DdlBuilder(), Engines.dialect(Dbms.HSQL), 3, 0, false).getStatement());
    assertEquals(" LIMIT 3 OFFSET 6", dmlHelper(Dbms.SQLITE).appendLimit(new DdlBuilder(), Engines.dialect(Dbms.HSQL), 3, 6, false).getStatement());
    assertEquals("", dmlHelper(Dbms.FIREBIRD).appendLimit(new DdlBuilder(), Engines.dialect(Dbms.HSQL), 3, 0, true).getStatement());
    assertTrue(dmlHelper(Dbms.FIREBIRD).isEditableTable(ObjectKind.VIEW));
    assertFalse(dmlHelper(Dbms.SQLITE).isEditableTable(ObjectKind.VIEW));
    assertTrue(dmlHelper(Dbms.POSTGRES).isEditableTable(ObjectKind.VIEW));
    // The alias passed does not appear in Greenplum's row id text.
    assertEquals(", CTID", dmlHelper(Dbms.GREENPLUM).appendRowId(new DdlBuilder(), "t").getStatement());
  }

  @Test
  void postgresAndGreenplumPageWithTheRowIdAndARowWithADefault() {
    Obj table = Engines.table("db", "public", "emp");
    DataConsumer.Column id = new DataConsumer.Column("id", "int4", Set.of());
    DataConsumer.Column name = new DataConsumer.Column("name", "text", Set.of());
    // id is bound as a parameter, while ReservedCellValue.DEFAULT is written into the SQL as
    // DEFAULT and takes none.
    RowMutation row = new RowMutation(List.of(new ColumnQueryData(id, 7), new ColumnQueryData(name, ReservedCellValue.DEFAULT)));
    for (Dbms dbms : List.of(Dbms.POSTGRES, Dbms.GREENPLUM)) {
      SelectTask page = new SelectTask(builder(dbms), table, com.intellij.database.script.generator.dml.AllColumns.INSTANCE,
                                       null, null, null, 10, 20, null, true, false);
      // Both engines must give this text; the engine name is the message so a failure says which.
      assertEquals("SELECT t.*, CTID FROM public.emp t LIMIT 10 OFFSET 20", dmlHelper(dbms).generate(page).getStatement(), dbms.name());
      RowQueryData insert = dmlHelper(dbms).generate(new InsertRowsTask(table, List.of(row))).get(0).data;
      assertEquals("INSERT INTO public.emp (id, name) VALUES (?, DEFAULT)", insert.sql, dbms.name());
      // columns holds only the bound values in parameter order, here just the id.
      assertEquals(List.of(row.data.get(0)), insert.columns);
    }
  }

  @Test
  void insertNewRowsOneStatementEachOrAllAtOnce() {
    Obj table = Engines.table("db", "HR", "EMP");
    RowMutation row = new RowMutation(List.of(new ColumnQueryData(ID, 7), new ColumnQueryData(NAME, ReservedCellValue.NULL),
                                              new ColumnQueryData(CREATED, "now")));
    var inserts = dmlHelper(Dbms.ORACLE).generate(new InsertRowsTask(table, List.of(row, row)));
    assertEquals(2, inserts.size());
    RowQueryData first = inserts.get(0).data;
    // ID is bound, the NULL marker is written inline, and the computed CREATED column is dropped
    // with its value.
    assertEquals("INSERT INTO HR.EMP (ID, NAME) VALUES (?, NULL)", first.sql);
    // offsets gives the character position of each ? in the SQL; here one placeholder.
    assertArrayEquals(new int[]{first.sql.indexOf('?')}, first.offsets);
    assertEquals(List.of(row.data.get(0)), first.columns);

    // MultiInsertRowsTask puts all rows into one INSERT ALL closed by a select from dual and
    // expects as many affected rows as rows given, here 2.
    var all = dmlHelper(Dbms.ORACLE).generate(new MultiInsertRowsTask(table, List.of(row, row)));
    assertEquals("INSERT ALL INTO HR.EMP (ID, NAME) VALUES (?, NULL) INTO HR.EMP (ID, NAME) VALUES (?, NULL) SELECT * FROM dual",
                 all.get(0).data.sql);
    assertEquals(2, all.get(0).expectedRows);
  }

  @Test
  void updateARowFoundByItsOldValues() {
    Obj table = Engines.table("db", "HR", "EMP");
    UpdateRowTask task = new UpdateRowTask(builder(Dbms.ORACLE), table, List.of(new ColumnQueryData(NAME, "Ann"), new ColumnQueryData(ID, ReservedCellValue.DEFAULT)),
                                           List.of(new ColumnQueryData(ID, 7), new ColumnQueryData(NAME, null)), null);
    var update = dmlHelper(Dbms.ORACLE).generate(task);
    RowQueryData data = update.rightOrNull();
    assertNotNull(data, update.toString());
    // The null old NAME becomes IS NULL rather than = ?, since = NULL matches no row in SQL.
    assertEquals("UPDATE HR.EMP SET NAME = ?, ID = DEFAULT WHERE ID = ? AND NAME IS NULL", data.sql);
    // Bound values follow parameter order, SET values before WHERE values: Ann, then 7.
    assertEquals(List.of("Ann", 7), data.columns.stream().map(c -> c.object).toList());
    assertEquals(1, data.escapingIndex);

    // An UNSET old key value cannot locate the row, so generate returns the left side of the
    // Either, an error message, instead of SQL.
    UpdateRowTask unknownKey = new UpdateRowTask(builder(Dbms.ORACLE), table, List.of(new ColumnQueryData(NAME, "Ann")),
                                                 List.of(new ColumnQueryData(ID, ReservedCellValue.UNSET)), null);
    String error = dmlHelper(Dbms.ORACLE).generate(unknownKey).leftOrNull();
    assertNotNull(error);
    assertTrue(error.startsWith("Cannot identify the row by its 1 key value(s) (ID = UNSET)"), error);
  }

  @Test
  void mysqlUpdateRunOnMariadb() throws Exception {
    // The table is dropped and recreated so each run starts from the single row (7, null, 'old').
    DatabaseConnection connection = Engines.connect(Dbms.MYSQL, Engines.serverUrl("devtools.mariadb.url"));
    try (Statement statement = connection.getRemoteConnection().createStatement()) {
      statement.execute("drop table if exists staff");
      statement.execute("create table staff (id int primary key, name varchar(20), note varchar(20) default 'new')");
      statement.execute("insert into staff values (7, null, 'old')");
    }
    DataConsumer.Column id = new DataConsumer.Column("id", "INT", Set.of());
    DataConsumer.Column name = new DataConsumer.Column("name", "VARCHAR", Set.of());
    DataConsumer.Column note = new DataConsumer.Column("note", "VARCHAR", Set.of());
    // The SQL names devtools.staff while the setup uses plain staff, so the URL must select the
    // devtools database for the update to reach the seeded row.
    UpdateRowTask task = new UpdateRowTask(builder(Dbms.MYSQL), Engines.table("", "devtools", "staff"),
                                           List.of(new ColumnQueryData(name, "Ann"), new ColumnQueryData(note, ReservedCellValue.DEFAULT)),
                                           List.of(new ColumnQueryData(id, 7), new ColumnQueryData(name, null)), null);
    RowQueryData data = dmlHelper(Dbms.MYSQL).generate(task).rightOrNull();
    assertEquals("UPDATE devtools.staff SET name = ?, note = DEFAULT WHERE id = ? AND name IS NULL", data.sql);
    try (PreparedStatement update = connection.getRemoteConnection().prepareStatement(data.sql)) {
      // JDBC parameters are 1-based, so value i goes to index i + 1.
      for (int i = 0; i < data.columns.size(); i++) update.setObject(i + 1, data.columns.get(i).object);
      assertEquals(1, update.executeUpdate());
    }
    try (Statement statement = connection.getRemoteConnection().createStatement();
         ResultSet rs = statement.executeQuery("select name, note from staff where id = 7")) {
      assertTrue(rs.next());
      // note moved from 'old' to its column default 'new', so the server applied DEFAULT.
      assertEquals(List.of("Ann", "new"), List.of(rs.getString(1), rs.getString(2)));
    }
  }
}
