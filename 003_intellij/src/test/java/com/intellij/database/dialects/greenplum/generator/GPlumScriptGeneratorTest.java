/*
 * Checks the script text the Greenplum alter generator writes to create and change external
 * tables, local tables, keys and table options. Each test builds elements under a sales schema of
 * a fresh model. It then either creates them with create or compares a before and after pair
 * through Engines.change and alter, and matches the output of generate against the exact script.
 * In alter tests the after element usually comes from ModelTrees.copy into a second model and is
 * then changed, so only the change under test differs. A new generator is taken for each script
 * checked.
 */
package com.intellij.database.dialects.greenplum.generator;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.ModelTrees;
import com.intellij.database.dialects.base.generator.BaseAlterGenerator;
import com.intellij.database.dialects.greenplum.model.*;
import com.intellij.database.dialects.greenplum.model.properties.GPlumExternalTableFormat;
import com.intellij.database.dialects.greenplum.model.properties.GPlumExternalTableRejectLimitType;
import com.intellij.database.dialects.greenplum.model.properties.GPlumPartitionKind;
import com.intellij.database.model.properties.DataTypeFactory;
import org.junit.jupiter.api.Test;

import static com.intellij.database.dialects.Engines.change;
import static com.intellij.database.dialects.Engines.generator;
import static org.junit.jupiter.api.Assertions.assertEquals;

class GPlumScriptGeneratorTest {
  /** The schema sales of a new Greenplum model. */
  static GPlumSchema sales() {
    GPlumDatabase db = GPlumModels.newModel().getRoot().getDatabases().createNewOne();
    db.setName("shop");
    GPlumSchema schema = db.getSchemas().createNewOne();
    schema.setName("sales");
    return schema;
  }

  /**
   * An external CSV table read from a gpfdist location that rejects up to 10 bad rows. Its columns
   * are added in reverse position order, so the tests also check that they are written by
   * position, id before total.
   */
  static GPlumExternalTable orders(GPlumSchema schema) {
    GPlumExternalTable ext = schema.getExternalTables().createNewOne();
    ext.setName("ext_orders");
    ext.setLocations("gpfdist://etl:8081/orders*.csv");
    ext.setFormat(GPlumExternalTableFormat.CSV);
    ext.setFormatOptions("header");
    ext.setEncoding("UTF8");
    ext.setRejectLimit(10);
    ext.setRejectLimitType(GPlumExternalTableRejectLimitType.ROWS);
    GPlumExternalTableColumn total = ext.getColumns().createNewOne();
    total.setName("total");
    total.setPosition((short)2);
    total.setDataType(DataTypeFactory.of("numeric(10, 2)"));
    GPlumExternalTableColumn id = ext.getColumns().createNewOne();
    id.setName("id");
    id.setPosition((short)1);
    id.setDataType(DataTypeFactory.of("integer"));
    return ext;
  }

  @Test
  void externalTableCreated() {
    BaseAlterGenerator generator = generator(Dbms.GREENPLUM);
    generator.create(orders(sales()));
    // Columns by position, then the location, the format with its options in parentheses, the
    // encoding, and the reject limit with its unit.
    assertEquals("create external table sales.ext_orders (id integer, total numeric(10, 2)) location ('gpfdist://etl:8081/orders*.csv')" +
                 " format 'csv' (header) encoding 'UTF8' segment reject limit 10 rows;\n", generator.generate());
  }

  @Test
  void writableWebTableRunsItsCommandAndIsDistributed() {
    GPlumExternalTable ext = orders(sales());
    // Clearing the locations and setting a command makes this a web table run on the master; it is
    // also writable, and distribution key 1 points at id, the column at position 1.
    ext.setLocations();
    ext.setCommand("cat /data/orders.csv");
    ext.setExecLocation("master");
    ext.setWritable(true);
    // A reject limit of 0 leaves the segment reject limit clause out of the expected script.
    ext.setRejectLimit(0);
    ext.setDistributionKeys(1);
    BaseAlterGenerator generator = generator(Dbms.GREENPLUM);
    generator.create(ext);
    assertEquals("create writable external web table sales.ext_orders (id integer, total numeric(10, 2)) execute 'cat /data/orders.csv'" +
                 " on master format 'csv' (header) encoding 'UTF8' distributed by (id);\n", generator.generate());
  }

  @Test
  void localTableWithKeyDistributionAndPartitions() {
    GPlumLocalTable orders = sales().getTables().createNewOne();
    orders.setName("orders");
    orders.setOptions("appendonly=true");
    GPlumLocalTableColumn id = orders.getColumns().createNewOne();
    id.setName("id");
    id.setPosition((short)1);
    id.setDataType(DataTypeFactory.of("integer"));
    id.setNotNull(true);
    GPlumLocalTableColumn day = orders.getColumns().createNewOne();
    day.setName("day");
    day.setPosition((short)2);
    day.setDataType(DataTypeFactory.of("date"));
    // A primary key and a primary index of the same name over the same columns; only the
    // constraint is expected, inside the table body, with no separate create index.
    GPlumKey key = orders.getKeys().createNewOne();
    key.setName("orders_pkey");
    key.setPrimary(true);
    key.setColNames(java.util.List.of("id", "day"));
    GPlumIndex index = orders.getIndices().createNewOne();
    index.setName("orders_pkey");
    index.setColNames(java.util.List.of("id", "day"));
    index.setPrimary(true);
    // Distribution key 1 and partition column 2 are column positions, so they stand for id and
    // day.
    orders.setDistributionKeys(1);
    GPlumPartition y2020 = orders.getPartitions().createNewOne();
    y2020.setName("y2020");
    y2020.setPartitionKind(GPlumPartitionKind.RANGE);
    y2020.setColumns(2);
    // The start is inclusive, so no exclusive keyword appears, and the range repeats every month.
    y2020.setStartValue("date '2020-01-01'");
    y2020.setEndValue("date '2021-01-01'");
    y2020.setStartInclusive(true);
    y2020.setEveryValue("interval '1 month'");
    GPlumPartition other = orders.getPartitions().createNewOne();
    other.setName("other");
    // Order 1 places the default partition after y2020.
    other.setOrder(1);
    other.setPartitionKind(GPlumPartitionKind.RANGE);
    other.setColumns(2);
    other.setDefaultPartition(true);
    BaseAlterGenerator generator = generator(Dbms.GREENPLUM);
    generator.create(orders);
    assertEquals("create table sales.orders (id integer not null, day date, constraint orders_pkey primary key (id, day))" +
                 " with (appendonly=true) distributed by (id) partition by range (day) (partition y2020 start (date '2020-01-01')" +
                 " end (date '2021-01-01') every (interval '1 month'), default partition other);\n", generator.generate());
  }

  @Test
  void changedLocationRecreatesTheExternalTableAndRenameAltersIt() {
    GPlumExternalTable ext = orders(sales());
    GPlumExternalTable copy = orders(sales());
    copy.setName("orders_2020");
    BaseAlterGenerator rename = generator(Dbms.GREENPLUM);
    // Only the name differs, so a rename is enough.
    rename.alter(change(ext, copy));
    assertEquals("alter external table sales.ext_orders rename to orders_2020;\n", rename.generate());

    // With a new location the expected script drops the old table and creates it again under the
    // new name.
    copy.setLocations("gpfdist://etl:8081/orders_2020.csv");
    BaseAlterGenerator relocate = generator(Dbms.GREENPLUM);
    relocate.alter(change(ext, copy));
    String script = relocate.generate();
    // Only the first two lines of the script are compared.
    assertEquals("drop external table sales.ext_orders;", script.lines().findFirst().orElseThrow());
    assertEquals("create external table sales.orders_2020 (id integer, total numeric(10, 2)) location ('gpfdist://etl:8081/orders_2020.csv')" +
                 " format 'csv' (header) encoding 'UTF8' segment reject limit 10 rows;", script.lines().skip(1).findFirst().orElseThrow());
  }

  @Test
  void distributionAndSequenceChangesAreOneStatementEach() {
    GPlumSchema schema = sales();
    GPlumLocalTable table = schema.getTables().createNewOne();
    table.setName("t");
    GPlumLocalTableColumn a = table.getColumns().createNewOne();
    a.setName("a");
    a.setPosition((short)1);
    // The copy lives in a second model and is filled by ModelTrees.copy, so only distribution and
    // owner differ.
    GPlumLocalTable copy = sales().getTables().createNewOne();
    ModelTrees.copy(table, copy);
    copy.setDistributedRandomly(true);
    copy.setOwner("etl");
    BaseAlterGenerator generator = generator(Dbms.GREENPLUM);
    generator.alter(change(table, copy));
    // The owner change comes before the distribution change, and each is its own statement.
    assertEquals("alter table sales.t owner to etl;\nalter table sales.t set distributed randomly;\n", generator.generate());
  }

  @Test
  void removedStorageOptionsAreReset() {
    GPlumLocalTable table = sales().getTables().createNewOne();
    table.setName("t");
    // Options are kept as separate entries; dropping fillfactor gives a reset of that key, after
    // which the remaining options are set again.
    table.setOptions("appendonly=true", "fillfactor=70");
    GPlumLocalTable copy = sales().getTables().createNewOne();
    ModelTrees.copy(table, copy);
    copy.setOptions("appendonly=true");
    BaseAlterGenerator generator = generator(Dbms.GREENPLUM);
    generator.alter(change(table, copy));
    assertEquals("alter table sales.t reset (fillfactor);\nalter table sales.t set (appendonly=true);\n", generator.generate());
  }

  @Test
  void keyRenamedInItsTableAndRecreatedWhenItsColumnsChange() {
    GPlumLocalTable table = sales().getTables().createNewOne();
    table.setName("t");
    GPlumKey key = table.getKeys().createNewOne();
    // Not marked primary, so it is expected as a unique constraint.
    key.setName("t_uk");
    key.setColNames(java.util.List.of("a"));
    GPlumLocalTable other = sales().getTables().createNewOne();
    ModelTrees.copy(table, other);
    GPlumKey copy = other.getKeys().get("t_uk");
    // A change of name alone renames the constraint within its table.
    copy.setName("t_a_uk");
    BaseAlterGenerator rename = generator(Dbms.GREENPLUM);
    rename.alter(change(key, copy));
    assertEquals("alter table sales.t rename constraint t_uk to t_a_uk;\n", rename.generate());

    // Changing the columns as well drops the old constraint and adds it again under the new name.
    copy.setColNames(java.util.List.of("a", "b"));
    BaseAlterGenerator recreate = generator(Dbms.GREENPLUM);
    recreate.alter(change(key, copy));
    assertEquals("alter table sales.t drop constraint t_uk;\nalter table sales.t add constraint t_a_uk unique (a, b);\n", recreate.generate());
  }
}
