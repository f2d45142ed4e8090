package com.intellij.database.dialects;

import com.intellij.database.Dbms;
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

import java.util.List;
import java.util.Set;

import static com.intellij.database.dialects.Engines.dmlHelper;
import static org.junit.jupiter.api.Assertions.*;

/** The data editor's statements per engine: a page of rows with its limit and row id, new rows, a changed row. */
class DmlTest {
  private static final DataConsumer.Column ID = new DataConsumer.Column("ID", "NUMBER", Set.of());
  private static final DataConsumer.Column NAME = new DataConsumer.Column("NAME", "VARCHAR2", Set.of());
  private static final DataConsumer.Column CREATED = new DataConsumer.Column("CREATED", "DATE", Set.of(DataConsumer.Column.Attribute.COMPUTED));

  private static DdlBuilder builder(Dbms dbms) {
    return DbImplUtil.createBuilderForUIExec(Engines.dialect(dbms));
  }

  @Test
  void selectAPageWithTheLimitWhereTheEngineWritesIt() {
    Obj table = Engines.table("db", "HR", "EMP");
    SelectTask oracle = new SelectTask(builder(Dbms.ORACLE), table, com.intellij.database.script.generator.dml.AllColumns.INSTANCE,
                                       null, null, null, 10, 0, null, true, false);
    assertEquals("SELECT * FROM (SELECT t.*, ROWID FROM HR.EMP t) WHERE ROWNUM <= 10", dmlHelper(Dbms.ORACLE).generate(oracle).getStatement());

    SelectTask sybase = new SelectTask(builder(Dbms.SYBASE), table, com.intellij.database.script.generator.dml.AllColumns.INSTANCE,
                                       "e", null, null, 5, 0, null, false, false);
    assertEquals("SELECT TOP 5 e.* FROM EMP e", dmlHelper(Dbms.SYBASE).generate(sybase).getStatement());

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
    assertEquals(" FETCH FIRST 3 ROWS ONLY", dmlHelper(Dbms.FILEMAKER).appendLimit(new DdlBuilder(), Engines.dialect(Dbms.HSQL), 3, 0, false).getStatement());
    assertEquals(" LIMIT 3 OFFSET 6", dmlHelper(Dbms.SQLITE).appendLimit(new DdlBuilder(), Engines.dialect(Dbms.HSQL), 3, 6, false).getStatement());
    assertEquals("", dmlHelper(Dbms.FIREBIRD).appendLimit(new DdlBuilder(), Engines.dialect(Dbms.HSQL), 3, 0, true).getStatement());
    assertTrue(dmlHelper(Dbms.FIREBIRD).isEditableTable(ObjectKind.VIEW));
    assertFalse(dmlHelper(Dbms.SQLITE).isEditableTable(ObjectKind.VIEW));
    assertTrue(dmlHelper(Dbms.POSTGRES).isEditableTable(ObjectKind.VIEW));
    assertEquals(", CTID", dmlHelper(Dbms.GREENPLUM).appendRowId(new DdlBuilder(), "t").getStatement());
  }

  @Test
  void insertNewRowsOneStatementEachOrAllAtOnce() {
    Obj table = Engines.table("db", "HR", "EMP");
    RowMutation row = new RowMutation(List.of(new ColumnQueryData(ID, 7), new ColumnQueryData(NAME, ReservedCellValue.NULL),
                                              new ColumnQueryData(CREATED, "now")));
    var inserts = dmlHelper(Dbms.ORACLE).generate(new InsertRowsTask(table, List.of(row, row)));
    assertEquals(2, inserts.size());
    RowQueryData first = inserts.get(0).data;
    assertEquals("INSERT INTO HR.EMP (ID, NAME) VALUES (?, NULL)", first.sql);
    assertArrayEquals(new int[]{first.sql.indexOf('?')}, first.offsets);
    assertEquals(List.of(row.data.get(0)), first.columns);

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
    assertEquals("UPDATE HR.EMP SET NAME = ?, ID = DEFAULT WHERE ID = ? AND NAME IS NULL", data.sql);
    assertEquals(List.of("Ann", 7), data.columns.stream().map(c -> c.object).toList());
    assertEquals(1, data.escapingIndex);

    UpdateRowTask unknownKey = new UpdateRowTask(builder(Dbms.ORACLE), table, List.of(new ColumnQueryData(NAME, "Ann")),
                                                 List.of(new ColumnQueryData(ID, ReservedCellValue.UNSET)), null);
    String error = dmlHelper(Dbms.ORACLE).generate(unknownKey).leftOrNull();
    assertNotNull(error);
    assertTrue(error.startsWith("Cannot identify the row by its 1 key value(s) (ID = UNSET)"), error);
  }
}
