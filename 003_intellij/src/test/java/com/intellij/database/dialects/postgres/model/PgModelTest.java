/*
 * Builds a small PostgreSQL model by hand and checks that a copy made through export and import
 * keeps its values, that references resolve across the tree, that elements removed by a
 * sync-pending pass can no longer be found by id, and that lookup by name follows a rename. The
 * tree holds roles, a database with a public schema, a defined type, a table with two columns, an
 * index, a key, a routine and a sequence. Each test builds its own model.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.ModelTrees;
import com.intellij.database.dialects.postgres.model.properties.PgIdentityKind;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresbase.model.properties.PgTimeZone;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRoleGrant;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.properties.DataTypeFactory;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class PgModelTest {
  private static PgModel build() {
    PgModel model = PgImplModel.META.newModel();
    PgRoot root = model.getRoot();
    root.setTimeZones(Map.of("Europe/Paris", new PgTimeZone("CEST", true)));
    PgRole admin = root.getRoles().createNewOne();
    // The name holds a comma and double quotes, so export must keep it whole where it appears,
    // both here and in the schema's grants.
    admin.setName("admin, \"root\"");
    admin.setObjectId(10);
    PgRole app = root.getRoles().createNewOne();
    app.setName("app");
    app.setObjectId(16384);
    // The grant names role id 10, which is the admin role's object id.
    app.setRoleGrants(new PgRoleGrant(10, true));
    PgDatabase db = root.getDatabases().createNewOne();
    db.setName("shop");
    db.setObjectId(16385);
    PgSchema schema = db.getSchemas().createNewOne();
    schema.setName("public");
    schema.setObjectId(2200);
    // The grants name roles by text, including the role whose name holds a comma and quotes, and
    // the round trip test compares them with the original's grants.
    schema.setGrants(PgObjectGrantController.INSTANCE.getNoGrants().with(List.of(
      new PgObjectGrant(2200, new int[0], "app", "admin, \"root\"", "USAGE", true),
      new PgObjectGrant(2200, new int[0], "", "admin, \"root\"", "CREATE", false))));
    PgDefType money = schema.getDefTypes().createNewOne();
    money.setName("money_amount");
    money.setObjectId(16400);
    PgLocalTable orders = schema.getTables().createNewOne();
    orders.setName("orders");
    orders.setObjectId(16401);
    PgLocalTableColumn id = orders.getColumns().createNewOne();
    id.setName("id");
    id.setPosition((short)1);
    id.setDataType(DataTypeFactory.of("bigint"));
    id.setIdentityKind(PgIdentityKind.ALWAYS);
    PgLocalTableColumn total = orders.getColumns().createNewOne();
    total.setName("total");
    total.setPosition((short)2);
    total.setDataType(DataTypeFactory.of("money_amount"));
    // 16400 is the object id of money_amount, which is how getType finds that defined type; id
    // sets no type id, and the test expects its getType to be null.
    total.setTypeId(16400);
    PgIndex index = orders.getIndices().createNewOne();
    index.setName("orders_pkey");
    index.setObjectId(16403);
    index.setColNames(List.of("id"));
    // The key names no index of its own; referencesResolvedAcrossTheTree expects
    // getUnderlyingIndex to return the index that shares its name.
    PgKey key = orders.getKeys().createNewOne();
    key.setName("orders_pkey");
    key.setObjectId(16404);
    key.setPrimary(true);
    PgRoutine routine = schema.getRoutines().createNewOne();
    routine.setName("place_order");
    routine.setObjectId(16405);
    routine.setRoutineKind(DasRoutine.Kind.PROCEDURE);
    PgSequence sequence = schema.getSequences().createNewOne();
    sequence.setName("orders_id_seq");
    sequence.setObjectId(16402);
    return model;
  }

  @Test
  void modelReadBackThroughExportAndImport() {
    PgModel model = build();
    PgModel copy = PgImplModel.META.newModel();
    ModelTrees.copy(model.getRoot(), copy.getRoot());

    // Equal dumps show nothing was lost as text; the asserts below compare typed values such as
    // the time zones map, the role grants and the enums.
    assertEquals(ModelTrees.dump(model.getRoot()), ModelTrees.dump(copy.getRoot()));
    PgRoot root = copy.getRoot();
    assertEquals(Map.of("Europe/Paris", new PgTimeZone("CEST", true)), root.getTimeZones());
    assertEquals(List.of(new PgRoleGrant(10, true)), root.getRoles().get("app").getRoleGrants());
    PgSchema schema = root.getDatabases().get("shop").getSchemas().get("public");
    assertEquals(model.getRoot().getDatabases().get("shop").getSchemas().get("public").getGrants(), schema.getGrants());
    assertEquals(PgIdentityKind.ALWAYS, schema.getTables().get("orders").getColumns().get("id").getIdentityKind());
    assertEquals(DasRoutine.Kind.PROCEDURE, schema.getRoutines().get("place_order").getRoutineKind());
  }

  @Test
  void referencesResolvedAcrossTheTree() {
    PgSchema schema = build().getRoot().getDatabases().get("shop").getSchemas().get("public");
    PgLocalTable orders = schema.getTables().get("orders");
    assertSame(schema.getDefTypes().get("money_amount"), orders.getColumns().get("total").getType());
    assertNull(orders.getColumns().get("id").getType());
    assertSame(orders.getIndices().get("orders_pkey"), orders.getKeys().get("orders_pkey").getUnderlyingIndex());
    assertSame(orders, schema.getDatabase().findIdentifiedElement(16401));
  }

  @Test
  void removedElementsNoLongerFoundById() {
    PgSchema schema = build().getRoot().getDatabases().get("shop").getSchemas().get("public");
    PgDatabase db = schema.getDatabase();
    // Marking every child pending and then removing them empties both families; the table's index
    // goes with the table.
    for (var family : List.of(schema.getTables(), schema.getSequences())) {
      family.markChildrenAsSyncPending();
      family.removeSyncPendingChildren();
    }
    assertNull(db.findIdentifiedElement(16401), "the table");
    assertNull(db.findIdentifiedElement(16403), "the table's index");
    assertNull(db.findIdentifiedElement(16402), "the sequence");
    // Routines were never marked, so the routine remains findable by its id.
    assertSame(schema.getRoutines().get("place_order"), db.findIdentifiedElement(16405));
  }

  @Test
  void renamedElementFoundByItsNewName() {
    PgLocalTable orders = build().getRoot().getDatabases().get("shop").getSchemas().get("public").getTables().get("orders");
    // After the rename, lookup under the old name gives null, and the column is found under its
    // new name with its position of 2 unchanged.
    orders.getColumns().get("total").setName("amount");
    assertNull(orders.getColumns().get("total"));
    assertEquals(2, orders.getColumns().get("amount").getPosition());
  }
}
