/*
 * Loads the plugins, takes the model helper registered for POSTGRES as the base helper of this
 * family, and uses it on fresh models. The checks cover example values filled in per generation
 * variant, ancestors and successors resolved from table ids, and the object editor factory's
 * property order, tablespace reference editor and pull of a table into another model. The helper
 * is static and shared, while each test builds its own model.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.*;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ModelHelperCore.ObjectKindVariant;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.schemaEditor.DbObjectEditorFactory;
import com.intellij.database.schemaEditor.DbObjectEditorFactory.DbObjectReferencePropEditor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.*;

import static org.junit.jupiter.api.Assertions.*;

/** The model helper and the object editors the part registers for PostgreSQL. */
class PgGPlumBaseModelHelperTest {
  /**
   * Set once in load. The cast there throws a ClassCastException if the helper registered for
   * POSTGRES is of another type.
   */
  private static PgGPlumBaseModelHelper helper;

  @BeforeAll
  static void load() {
    // Plugins are loaded first, so that the extension point lookup on the next line sees this
    // part's registrations.
    PluginManagerCore.loadPlugins();
    helper = (PgGPlumBaseModelHelper)ModelHelper.EP.forDbms(Dbms.POSTGRES);
  }

  /**
   * Picks a variant by its display name from those the helper offers for the given meta object.
   */
  private static ObjectKindVariant variant(BasicMetaObject<?> meta, String name) {
    return helper.generationVariants(meta).find(v -> v.getName().equals(name));
  }

  @Test
  void newObjectsGetTheExamplesOfTheirVariant() {
    PgModel model = PgModels.newModel();
    PgRole role = model.getRoot().getRoles().createNewOne();
    Map<String, String> vars = new HashMap<>();
    // The "User" variant must produce a role that can log in. vars receives the example texts
    // used, keyed by name, and the role's name must match vars' "name".
    helper.fillPropertiesWithExamples(role, variant(role.getMetaObject(), "User"), vars);
    assertTrue(role.isCanLogin());
    assertEquals(vars.get("name"), role.getName());

    PgDefType type = model.getRoot().getDatabases().createNewOne().getSchemas().createNewOne().getDefTypes().createNewOne();
    // A def type offers exactly three variants, in this order.
    assertEquals(List.of("Enum", "Domain", "Composite type"), helper.generationVariants(type.getMetaObject()).transform(ObjectKindVariant::getName).toList());
    vars.clear();
    // The Composite type variant records its attribute text under "attrs" and also creates the
    // matching attribute, attr of type int, in the model.
    helper.fillPropertiesWithExamples(type, variant(type.getMetaObject(), "Composite type"), vars);
    assertEquals("attr int", vars.get("attrs"));
    assertEquals("int", type.getAttributes().get("attr").getDataType().typeName);
  }

  @Test
  void inheritanceOfTablesFollowsTheirIds() {
    PgSchema schema = PgModels.newModel().getRoot().getDatabases().createNewOne().getSchemas().createNewOne();
    PgLocalTable parent = schema.getTables().createNewOne();
    parent.setName("measurements");
    parent.setObjectId(1);
    // The parent lists successors 2 and 3, but no table with id 3 is created. Only the table with
    // id 2 can be found.
    parent.setSuccessorIds(Set.of(2L, 3L));
    PgLocalTable child = schema.getTables().createNewOne();
    child.setName("measurements_2024");
    child.setObjectId(2);
    child.setAncestorIds(List.of(1L));
    // getAncestors is expected to resolve the child's ancestor ids, and getSuccessors the parent's
    // successor ids, each into the tables that carry those object ids.
    assertEquals(List.of(parent), helper.getAncestors(child));
    assertEquals(Set.of(child), helper.getSuccessors(parent), "an id without a table is left out");
  }

  @Test
  void objectEditorOrdersPropertiesAndEditsTheTablespace() {
    DbObjectEditorFactory factory = ((PgModelHelper)helper).getObjectEditorFactory();
    PgModel model = PgModels.newModel();
    PgRoot root = model.getRoot();
    PgRole role = root.getRoles().createNewOne();
    List<BasicMetaProperty<?>> properties = new ArrayList<>(Arrays.asList(role.getMetaObject().getProperties()));
    // reorderProperties changes the list in place. Only its last three entries are checked:
    // connection limit, config and valid until.
    factory.reorderProperties(role.getMetaObject(), properties);
    assertEquals(List.of(PgGPlumBaseRole.CONNECTION_LIMIT, PgGPlumBaseRole.CONFIG, PgGPlumBaseRole.VALID_UNTIL),
                 properties.subList(properties.size() - 3, properties.size()));

    PgTablespace fast = root.getTablespaces().createNewOne();
    fast.setName("fast");
    fast.setObjectId(16400);
    PgDatabase db = root.getDatabases().createNewOne();
    // The cast is unchecked because createPropertyEditor returns a general editor. This one edits
    // TABLESPACE_ID and shows tablespace objects, not raw ids.
    @SuppressWarnings("unchecked") var editor = (DbObjectReferencePropEditor<PgGPlumBaseDatabase, PgGPlumBaseTablespace>)
      factory.createPropertyEditor(new MockProject(), db.getMetaObject(), PgGPlumBaseDatabase.TABLESPACE_ID, properties);
    assertEquals("Tablespace", editor.displayName);
    // Setting the tablespace stores its id (16400). getValue looks it up again and must return the
    // same instance.
    editor.setValue(db, fast);
    assertSame(fast, editor.getValue(db));
    // Setting null clears the stored id to 0, not to some other sentinel.
    editor.setValue(db, null);
    assertEquals(0, db.getTablespaceId());
  }

  @Test
  void pulledObjectBringsItsParentsAndTheTablespaces() {
    PgModel source = PgModels.newModel();
    PgTablespace fast = source.getRoot().getTablespaces().createNewOne();
    fast.setName("fast");
    PgSchema schema = source.getRoot().getDatabases().createNewOne().getSchemas().createNewOne();
    schema.setName("sales");
    PgLocalTable orders = schema.getTables().createNewOne();
    orders.setName("orders");
    orders.setComment("all orders");
    PgModel target = PgModels.newModel();

    // The target model starts empty. pull must create a database and a schema named sales on the
    // way, copy the table with its comment, and also bring over the source root's tablespace.
    var pulled = ((PgModelHelper)helper).getObjectEditorFactory().pull(target, orders, orders.getMetaObject());
    assertSame(target.getRoot().getDatabases().toList().get(0).getSchemas().get("sales").getTables().get("orders"), pulled);
    assertEquals("all orders", ((PgLocalTable)pulled).getComment());
    assertNotNull(target.getRoot().getTablespaces().get("fast"));
  }
}
