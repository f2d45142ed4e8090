/*
 * Builds a small BigQuery model through the setters of its element classes and checks that it
 * survives a round trip through exported properties. build() creates a project marked current with
 * a sales dataset holding a partitioned, clustered table, a view and a function with one argument.
 * One test copies that tree into a fresh model with ModelTrees.copy, then compares the dumps and
 * single properties. The other test checks that properties at their defaults are left out of the
 * export and return to their defaults on import.
 */
package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.ModelTrees;
import com.intellij.database.dialects.bigquery.model.properties.BigQueryTableColumnType;
import com.intellij.database.model.ArgumentDirection;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.ide.plugins.PluginManagerCore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class BigQueryModelTest {
  @BeforeAll
  static void load() {
    // Loaded once, so that the facade for BigQuery can be found through its extension point.
    PluginManagerCore.loadPlugins();
  }

  /** A new model of the meta model the facade registered for BigQuery. */
  static BigQueryModel newModel() {
    // Each call gives a new model from the meta model.
    return (BigQueryModel)ModelFacade.EP.forDbms(Dbms.BIGQUERY).getMetaModel().newModel();
  }

  /** A project with a dataset: a partitioned and clustered table, a view and a routine with an argument. */
  static BigQueryModel build() {
    BigQueryModel model = newModel();
    BigQueryDatabase project = model.getRoot().getDatabases().createNewOne();
    project.setName("shop-project");
    // Marked current so the test can check that the copy carries it over.
    project.setCurrent(true);
    BigQuerySchema sales = project.getSchemas().createNewOne();
    sales.setName("sales");
    BigQueryTable events = sales.getTables().createNewOne();
    events.setName("events");
    // Non-default table properties, so the copy has to carry each of them.
    events.setPartitionExpirationDays(30.5);
    events.setRequirePartitionFilter(true);
    events.setKmsKeyName("projects/p/locations/eu/keyRings/r/cryptoKeys/k");
    events.setLabels("[STRUCT(\"team\", \"data\")]");
    BigQueryTableColumn day = events.getColumns().createNewOne();
    day.setName("day");
    // Position, data type and type are set on day; its clustering position stays at the default,
    // which the export test relies on.
    day.setPosition((short)1);
    day.setDataType(DataTypeFactory.of("DATE"));
    day.setType(BigQueryTableColumnType.PARTITIONING);
    BigQueryTableColumn user = events.getColumns().createNewOne();
    user.setName("user_id");
    user.setPosition((short)2);
    user.setDataType(DataTypeFactory.of("STRING"));
    user.setNotNull(true);
    user.setType(BigQueryTableColumnType.CLUSTERING);
    // user_id is clustering column number 1, and not null.
    user.setClusteringOrdinalPosition((short)1);
    BigQueryView daily = sales.getViews().createNewOne();
    daily.setName("daily");
    daily.setFriendlyName("Daily events");
    BigQueryViewColumn count = daily.getColumns().createNewOne();
    count.setName("n");
    count.setPosition((short)1);
    count.setDataType(DataTypeFactory.of("INT64"));
    BigQueryRoutine twice = sales.getRoutines().createNewOne();
    twice.setName("twice");
    twice.setRoutineKind(DasRoutine.Kind.FUNCTION);
    // The argument's direction is never set; the copy is expected to read it as IN.
    twice.setLanguage("js");
    BigQueryArgument x = twice.getArguments().createNewOne();
    x.setName("x");
    x.setPosition((short)1);
    x.setDataType(DataTypeFactory.of("FLOAT64"));
    return model;
  }

  @Test
  void modelBuiltAndReadBack() {
    BigQueryModel model = build();
    BigQueryModel copy = newModel();
    // Both models come from the same meta model, so their families line up by index as copy
    // requires.
    ModelTrees.copy(model.getRoot(), copy.getRoot());

    String dump = ModelTrees.dump(model.getRoot());
    // A dump lists each element's kind and its sorted exported properties, indented by depth, so
    // equal dumps mean every exported property of every element came across.
    assertEquals(dump, ModelTrees.dump(copy.getRoot()));
    // Elements are looked up by name in the copy, which shows the names were exported too.
    BigQuerySchema sales = copy.getRoot().getDatabases().get("shop-project").getSchemas().get("sales");
    BigQueryTable events = sales.getTables().get("events");
    assertEquals(30.5, events.getPartitionExpirationDays());
    assertTrue(events.isRequirePartitionFilter());
    assertEquals(BigQueryTableColumnType.PARTITIONING, events.getColumns().get("day").getType());
    assertEquals(1, events.getColumns().get("user_id").getClusteringOrdinalPosition());
    assertEquals("Daily events", sales.getViews().get("daily").getFriendlyName());
    assertEquals(ArgumentDirection.IN, sales.getRoutines().get("twice").getArguments().get("x").getArgumentDirection());
    // getSchema of the copied table returns the copied schema object itself.
    assertSame(sales, events.getSchema());
    assertTrue(copy.getRoot().getDatabases().get("shop-project").isCurrent());
  }

  @Test
  void propertiesAtTheirDefaultsAreNotExported() {
    BigQueryTableColumn day = build().getRoot().getDatabases().get("shop-project").getSchemas().get("sales").getTables().get("events")
      .getColumns().get("day");
    Map<String, String> exported = ModelTrees.export(day);
    assertEquals("PARTITIONING", exported.get("Type"));
    // ClusteringOrdinalPosition was never set on day, so it is left out; Type was set to a value
    // other than its default and is exported by its enum name.
    assertFalse(exported.containsKey("ClusteringOrdinalPosition"));
    day.importProperties(Map.of("Name", "day"));
    assertEquals(BigQueryTableColumnType.REGULAR, day.getType(), "a property the map lacks gets its default");
  }
}
