/*
 * Tests that look up each engine's extension through Engines.get for a Dbms and check what it
 * returns for small inputs built in the test. The inputs cover grid attributes of MySQL-like
 * columns, the cell language of Couchbase values, MongoDB and SQLite value domains, the text
 * Oracle's collection and record types render, and which children the Oracle database tree shows.
 * Each test builds its own objects, so no state passes between tests.
 */
package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.data.types.BaseDomainRegistry;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridHelper;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.dialects.Engines.Obj;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseLikeColumn;
import com.intellij.database.dialects.oracle.model.OraSequence;
import com.intellij.database.dialects.oracle.types.OraNestedTableType;
import com.intellij.database.dialects.oracle.types.OraRecordType;
import com.intellij.database.dialects.oracle.types.OraVaryingArrayType;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.types.DasType;
import com.intellij.database.view.DatabaseViewOptions;
import com.intellij.database.view.DatabaseViewStructureProvider;
import com.intellij.json.json5.Json5Language;
import org.junit.jupiter.api.Test;

import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** Data grid helpers, value domains, Oracle's collection and record types, the Oracle tree filter. */
class GridsAndTypesTest {
  /**
   * A column that reports itself as MySQL-like; length 10, scale 0 and JDBC INTEGER stay fixed, so
   * only the type name and the suffix vary between the cases below.
   */
  private static class MysqlColumn extends Obj implements MysqlBaseLikeColumn {
    MysqlColumn(String type, String suffix) {
      super("c", ObjectKind.COLUMN, null);
      dataType = new DataType(type, 10, 0, suffix, Types.INTEGER);
    }
  }

  @Test
  void mysqlZerofillColumnIsZeroPadded() {
    GridHelper mysql = Engines.get(GridHelper.EP, Dbms.MARIA);
    // Only a suffix holding ZEROFILL should yield ZERO_PADDING; an unsigned suffix without it, or
    // no suffix at all (null), is expected to give an empty set.
    assertEquals(Set.of(DataConsumer.Column.Attribute.ZERO_PADDING), mysql.getAttributes(new MysqlColumn("int", "unsigned ZEROFILL")));
    assertEquals(Set.of(), mysql.getAttributes(new MysqlColumn("int", "unsigned")));
    assertEquals(Set.of(), mysql.getAttributes(new MysqlColumn("int", null)));
  }

  @Test
  void couchbaseEditsDocumentsAsJson5() {
    // Column 0 holds a map, as a document would be, and column 1 a plain string; the grid's model
    // returns values[column.value] whatever the row, so the row index is never read.
    Object[] values = {Map.of("a", 1), "text"};
    DataGrid grid = access -> new GridModel() {
      @Override
      public Object getValueAt(ModelIndex<DataConsumer.Row> row, ModelIndex<DataConsumer.Column> column) {
        return values[column.value];
      }

      @Override
      public DataConsumer.Column getColumn(ModelIndex<DataConsumer.Column> column) {
        // No column metadata is offered, so the test expects the language to be chosen from the
        // cell value alone.
        return null;
      }
    };
    GridHelper couchbase = Engines.get(GridHelper.EP, Dbms.COUCHBASE);
    // The map at column 0 is expected to open as JSON5, and the string at column 1 gets no
    // language (null).
    assertSame(Json5Language.INSTANCE, couchbase.getCellLanguage(grid, new ModelIndex<>(0), new ModelIndex<>(0)));
    assertNull(couchbase.getCellLanguage(grid, new ModelIndex<>(0), new ModelIndex<>(1)));
  }

  @Test
  void domainsMatchTheEnginesTypeNames() {
    BaseDomainRegistry mongo = Engines.get(BaseDomainRegistry.EP, Dbms.MONGO);
    // MongoDB domains are matched by Java-like type names: Integer gives Int32, Map gives Object,
    // Date gives ISODate.
    assertEquals("Int32", mongo.getDomain(new DataConsumer.Column("n", "Integer", Set.of())).simpleName());
    assertEquals("Object", mongo.getDomain(new DataConsumer.Column("m", "Map", Set.of())).simpleName());
    assertEquals("ISODate", mongo.getDomain(new DataConsumer.Column("d", "Date", Set.of())).simpleName());
    BaseDomainRegistry sqlite = Engines.get(BaseDomainRegistry.EP, Dbms.SQLITE);
    // For SQLite the length is dropped and the name lower-cased, so VARCHAR(20) gives varchar; a
    // two-word name stays whole, and json, which has no domain, yields null rather than a
    // fallback.
    assertEquals("varchar", sqlite.getDomain(new DataConsumer.Column("v", "VARCHAR(20)", Set.of())).simpleName());
    assertEquals("double precision", sqlite.getDomain(new DataConsumer.Column("d", "double precision", Set.of())).simpleName());
    assertNull(sqlite.getDomain(new DataConsumer.Column("j", "json", Set.of())));
  }

  @Test
  void oracleCollectionAndRecordTypesRender() {
    // Element and index types are lambdas giving fixed type text.
    DasType number = () -> "NUMBER";
    DasType varchar = () -> "VARCHAR2(30)";
    // A varray renders its limit in parentheses before OF; a nested table given a second type adds
    // INDEX BY with that type.
    assertEquals("VARRAY (10) OF NUMBER", new OraVaryingArrayType(10, number).render());
    assertEquals("TABLE OF NUMBER", new OraNestedTableType(number).render());
    assertEquals("TABLE OF NUMBER INDEX BY VARCHAR2(30)", new OraNestedTableType(number, varchar).render());
    Obj id = new Obj("ID", ObjectKind.COLUMN, null);
    id.dataType = new DataType("NUMBER", 10, 0, null, Types.NUMERIC);
    // A record lists each field as name then type: NUMBER with length 10 and scale 0 is expected
    // as NUMBER(10), with the zero scale left out. Two records over the same field list are
    // expected to be equal, so equality goes by content rather than identity.
    assertEquals("RECORD (ID NUMBER(10))", new OraRecordType(List.of(id)).render());
    assertEquals(new OraRecordType(List.of(id)), new OraRecordType(List.of(id)));
  }

  /**
   * A sequence under a schema whose dropped flag is what isBelongsToDroppedTable answers.
   */
  private static class Sequence extends Obj implements OraSequence {
    final boolean dropped;

    Sequence(Obj schema, String name, boolean dropped) {
      super(name, ObjectKind.SEQUENCE, schema);
      this.dropped = dropped;
    }

    @Override
    public boolean isBelongsToDroppedTable() {
      return dropped;
    }
  }

  @Test
  void oracleTreeHidesGeneratedObjectsAndSequencesOfDroppedTables() {
    Obj schema = new Obj("HR", ObjectKind.SCHEMA, null);
    // S1 should show; ISEQ$$_1 belongs to a dropped table and should stay hidden whatever the
    // options.
    new Sequence(schema, "S1", false);
    new Sequence(schema, "ISEQ$$_1", true);
    // Marked auto-created so the tree treats it as a generated object.
    Obj index = schema.child("SYS_C001", ObjectKind.TABLE);
    index.autoCreated = true;
    DatabaseViewStructureProvider oracle = Engines.get(DatabaseViewStructureProvider.EP, Dbms.ORACLE);
    DatabaseViewOptions options = new DatabaseViewOptions();
    // With default options only S1 shows, both when asking for sequences alone and when asking for
    // every kind (NONE).
    assertEquals(List.of("S1"), names(oracle.getChildren(schema, ObjectKind.SEQUENCE, options)));
    assertEquals(List.of("S1"), names(oracle.getChildren(schema, ObjectKind.NONE, options)));
    // SHOW_GENERATED_OBJECTS brings back SYS_C001 but not the sequence of the dropped table, so
    // the two filters act separately.
    options.SHOW_GENERATED_OBJECTS = true;
    assertEquals(List.of("S1", "SYS_C001"), names(oracle.getChildren(schema, ObjectKind.NONE, options)));
  }

  /**
   * Maps the elements to their names in iteration order, so the assertions check order as well as
   * content.
   */
  private static List<String> names(Iterable<? extends BasicElement> elements) {
    return com.intellij.util.containers.JBIterable.from(elements).transform(BasicElement::getName).toList();
  }
}
