/*
 * Builds a small Greenplum model tree by hand and checks it from several sides. A copy made
 * through export and import must dump the same text, an index's tablespace reference must resolve
 * by object id, and columns must follow their positions. Property metas must read and write
 * values, an import must reset properties its map lacks, and a sync-pending pass must keep only
 * the tables it renews. Each test calls build() afresh, so changes made by one test never reach
 * another.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.ModelTrees;
import com.intellij.database.dialects.greenplum.model.properties.GPlumPartitionTree;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.DataTypeFactory;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class GPlumModelTest {
  /** A database with a schema, a table of two columns, an index, keys, a routine, a sequence, a role and a tablespace. */
  static GPlumModel build() {
    GPlumModel model = GPlumImplModel.META.newModel();
    GPlumRoot root = model.getRoot();
    GPlumTablespace space = root.getTablespaces().createNewOne();
    space.setName("fast");
    // The tablespace's id 16400 is the one the index stores as its tablespace id further down, and
    // referenceResolvedAcrossTheTree depends on the two matching.
    space.setObjectId(16400);
    GPlumRole role = root.getRoles().createNewOne();
    role.setName("reader");
    // The round trip test finds this role again in the copy through getByObjectId(16384), so the
    // id must survive the export.
    role.setObjectId(16384);
    role.setCanLogin(true);
    GPlumDatabase db = root.getDatabases().createNewOne();
    db.setName("shop");
    db.setObjectId(16385);
    GPlumSchema schema = db.getSchemas().createNewOne();
    schema.setName("sales");
    schema.setObjectId(16386);
    schema.setOwner("reader");
    GPlumLocalTable orders = schema.getTables().createNewOne();
    orders.setName("orders");
    orders.setObjectId(16390);
    orders.setDistributionKeys(1);
    // The child partition's name holds a comma and a space, so the round trip also checks that the
    // exported tree neither splits nor trims it.
    orders.setPartitionsTree(new GPlumPartitionTree("orders", List.of(new GPlumPartitionTree("orders_1_prt_2020, old", List.of()))));
    // total is created before id and given position 2, while id gets position 1, so the family
    // starts out of order and only the sort below puts id first.
    GPlumLocalTableColumn total = orders.getColumns().createNewOne();
    total.setName("total");
    total.setPosition((short)2);
    // The type text holds a comma, and modelReadBackThroughExportAndImport looks for exactly
    // "DataType=numeric(10, 2)" in the dump.
    total.setDataType(DataTypeFactory.of("numeric(10, 2)"));
    GPlumLocalTableColumn id = orders.getColumns().createNewOne();
    id.setName("id");
    id.setPosition((short)1);
    id.setDataType(DataTypeFactory.of("integer"));
    id.setNotNull(true);
    orders.getColumns().sort();
    GPlumKey key = orders.getKeys().createNewOne();
    key.setName("orders_pkey");
    key.setObjectId(16392);
    key.setColNames(List.of("id"));
    key.setPrimary(true);
    GPlumIndex index = orders.getIndices().createNewOne();
    // The index has the same name as the key; the two live in different families, so both can be
    // looked up as orders_pkey.
    index.setName("orders_pkey");
    index.setObjectId(16391);
    index.setColNames(List.of("id"));
    index.setUnique(true);
    index.setTablespaceId(16400);
    GPlumForeignKey fk = orders.getForeignKeys().createNewOne();
    fk.setName("orders_self_fk");
    fk.setObjectId(16393);
    fk.setColNames(List.of("id"));
    // 16390 is the orders table's own id, so this foreign key points back at the table that holds
    // it.
    fk.setRefTableId(16390);
    fk.setOnDelete(CascadeRule.cascade);
    GPlumRoutine routine = schema.getRoutines().createNewOne();
    routine.setName("total_of");
    routine.setObjectId(16395);
    GPlumRoutineArgument argument = routine.getArguments().createNewOne();
    argument.setName("order_id");
    argument.setPosition((short)1);
    argument.setDataType(DataTypeFactory.of("integer"));
    GPlumSequence sequence = schema.getSequences().createNewOne();
    sequence.setName("orders_id_seq");
    sequence.setObjectId(16389);
    sequence.setDataType(DataTypeFactory.of("bigint"));
    return model;
  }

  @Test
  void modelReadBackThroughExportAndImport() {
    GPlumModel model = build();
    GPlumModel copy = GPlumImplModel.META.newModel();
    ModelTrees.copy(model.getRoot(), copy.getRoot());

    // Comparing full dumps catches any property lost or changed by the copy; the asserts after it
    // check typed values that text alone would not show.
    String dump = ModelTrees.dump(model.getRoot());
    assertEquals(dump, ModelTrees.dump(copy.getRoot()));
    assertTrue(dump.contains("DataType=numeric(10, 2)"), dump);
    // Reads from the copy, not the built model, so each value below must have passed through
    // export and import.
    GPlumLocalTable orders = copy.getRoot().getDatabases().get("shop").getSchemas().get("sales").getTables().get("orders");
    assertEquals(List.of(1), orders.getDistributionKeys());
    assertEquals("orders_1_prt_2020, old", orders.getPartitionsTree().children.get(0).name);
    assertEquals(CascadeRule.cascade, orders.getForeignKeys().get("orders_self_fk").getOnDelete());
    assertTrue(copy.getRoot().getRoles().getByObjectId(16384).isCanLogin());
  }

  @Test
  void referenceResolvedAcrossTheTree() {
    GPlumModel model = build();
    GPlumRoot root = model.getRoot();
    GPlumIndex index = root.getDatabases().get("shop").getSchemas().get("sales").getTables().get("orders").getIndices().get("orders_pkey");
    GPlumTablespace fast = root.getTablespaces().get("fast");
    assertSame(fast, index.getTablespace());
    assertSame(fast, GPlumIndex.TABLESPACE_REF.resolve(index));
    // The index still holds tablespace id 16400, so once the tablespace moves to id 1 the lookup
    // by id finds nothing and the test expects null.
    fast.setObjectId(1);
    assertNull(index.getTablespace(), "the index points at the tablespace's old id");
  }

  @Test
  void tableColumnsInOrderOfPosition() {
    GPlumLocalTable orders = build().getRoot().getDatabases().get("shop").getSchemas().get("sales").getTables().get("orders");
    // The columns come out as id then total only because build() sorted them by position after
    // adding them in the other order.
    assertEquals(List.of("id", "total"), orders.getColumns().jbi().transform(GPlumLocalTableColumn::getName).toList());
    GPlumLocalTableColumn note = orders.getColumns().createNewOne();
    note.setName("note");
    // Position 0 is below id's 1, so after sorting, note is first, and getDasChildren for columns
    // shows the same sorted order.
    note.setPosition((short)0);
    orders.getColumns().sort();
    assertEquals("note", orders.getColumns().toList().get(0).getName());
    assertEquals(List.of("note", "id", "total"), orders.getDasChildren(ObjectKind.COLUMN).transform(e -> e.getName()).toList());
  }

  @Test
  void propertiesReadAndWrittenByTheirMeta() {
    GPlumLocalTableColumn id = build().getRoot().getDatabases().get("shop").getSchemas().get("sales").getTables().get("orders")
      .getColumns().get("id");
    assertEquals(Boolean.TRUE, GPlumLocalTableColumn.NOT_NULL.getValue(id));
    // Writing through the DATA_TYPE meta must change what the plain getter returns, which shows
    // that both reach the same field.
    GPlumLocalTableColumn.DATA_TYPE.setValue(id, DataTypeFactory.of("bigint"));
    assertEquals("bigint", id.getDataType().typeName);
    Map<String, String> exported = ModelTrees.export(id);
    assertEquals("bigint", exported.get("DataType"));
    // Comment was never set, so it stays at its default and the export map has no key for it.
    assertFalse(exported.containsKey("Comment"), "a property at its default is not exported");
  }

  @Test
  void importResetsWhatTheMapLacks() {
    GPlumLocalTableColumn id = build().getRoot().getDatabases().get("shop").getSchemas().get("sales").getTables().get("orders")
      .getColumns().get("id");
    // The map names only Name and Position; the test expects NotNull to fall back to false and
    // DataType to UNKNOWN rather than keep their old values.
    id.importProperties(Map.of("Name", "id", "Position", "1"));
    assertFalse(id.isNotNull());
    assertEquals(DataType.UNKNOWN, id.getDataType());
  }

  @Test
  void renewKeepsSynchronizedElementsOnly() {
    GPlumSchema schema = build().getRoot().getDatabases().get("shop").getSchemas().get("sales");
    // Every table is marked pending; only those renewed before removeSyncPendingChildren survive.
    schema.getTables().markChildrenAsSyncPending();
    // Id 16390 is the existing orders table, so renew returns that table under the new name
    // orders_2020 and takes it out of the pending set.
    GPlumLocalTable renewed = schema.getTables().renew(16390, "orders_2020");
    // No table has id 16500, so renew adds a new one, which the database can then find by that id.
    GPlumLocalTable added = schema.getTables().renew(16500, "customers");
    schema.getTables().removeSyncPendingChildren();
    assertEquals(List.of(renewed, added), schema.getTables().toList());
    assertEquals("orders_2020", renewed.getName());
    assertSame(renewed, schema.getTables().get("orders_2020"));
    assertSame(added, schema.getDatabase().findIdentifiedElement(16500));
  }
}
