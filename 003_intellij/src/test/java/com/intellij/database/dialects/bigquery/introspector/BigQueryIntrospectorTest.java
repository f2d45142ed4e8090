/*
 * Runs the BigQuery introspector's row-processing steps on rows built by hand. load() loads
 * plugins once and creates the introspector through the factory registered for BigQuery. It then
 * builds a model with one database and a schema named sales, and creates a schema retriever on a
 * transaction whose connection refuses every call. The tests share that schema and retriever, add
 * their own tables and views to it, feed option and column rows through the process methods, and
 * read back the resulting properties. The last test checks that listing databases over the
 * refusing connection fails with a BigQueryIntrospectionException.
 */
package com.intellij.database.dialects.bigquery.introspector;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.bigquery.introspector.BigQueryIntroQueries.ColumnInfo;
import com.intellij.database.dialects.bigquery.introspector.BigQueryIntroQueries.TableOrViewOption;
import com.intellij.database.dialects.bigquery.model.*;
import com.intellij.database.dialects.bigquery.model.properties.BigQueryTableColumnType;
import com.intellij.database.introspection.DBIntrospector;
import com.intellij.database.layoutedQueries.DBTransaction;
import com.intellij.database.model.ModelFactory;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.sql.Connection;

import static org.junit.jupiter.api.Assertions.*;

/** BigQuery's server can't be had here: rows made in the test go through the steps that turn them into model elements. */
class BigQueryIntrospectorTest {
  /**
   * Set once in load and shared by all tests; each test creates new elements under sales rather
   * than reusing those of another test.
   */
  static BigQueryIntrospector introspector;
  static BigQuerySchema sales;
  static BigQueryIntrospector.BigQuerySchemaRetriever retriever;

  @BeforeAll
  static void load() {
    // Loaded before the extension point lookups that follow.
    PluginManagerCore.loadPlugins();
    DBIntrospector.Factory factory = DBIntrospector.Factory.EP.forDbms(Dbms.BIGQUERY);
    introspector = (BigQueryIntrospector)factory.createIntrospector(Dbms.BIGQUERY, new MockProject(), ModelFactory.FACADES);
    BigQueryModel model = (BigQueryModel)ModelFactory.FACADES.createModel(Dbms.BIGQUERY);
    sales = model.getRoot().getDatabases().createNewOne().getSchemas().createNewOne();
    sales.setName("sales");
    // The retriever is bound to the sales schema; a step that tried to query would hit the
    // refusing connection.
    retriever = introspector.createSchemaRetriever(new DBTransaction(noConnection()), sales);
  }

  /** A connection that answers nothing: the steps tested here run no query. */
  static Connection noConnection() {
    // Every method, close included, throws UnsupportedOperationException naming the method.
    return (Connection)Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class}, (proxy, method, args) -> {
      throw new UnsupportedOperationException(method.getName());
    });
  }

  static TableOrViewOption option(String name, String value) {
    TableOrViewOption option = new TableOrViewOption();
    option.name = name;
    option.value = value;
    // Every option row gives FLOAT64 as its type whatever its value, so the results below show the
    // processing going by the option name.
    option.type = "FLOAT64";
    return option;
  }

  /**
   * A column row with only name, type, nullability and position set; partitioning, clustering and
   * hidden stay unset unless a test sets them.
   */
  static ColumnInfo column(String name, String type, String nullable, short position) {
    ColumnInfo info = new ColumnInfo();
    info.name = name;
    info.data_type = type;
    info.is_nullable = nullable;
    info.ordinal_position = position;
    return info;
  }

  @Test
  void tableOptionRowsBecomeTableProperties() {
    BigQueryTable events = sales.getTables().createNewOne();
    // 30.5 is read as a double; string options arrive in double quotes, description maps to the
    // comment, and the key name is taken as it is.
    retriever.processTableOption(events, option("partition_expiration_days", "30.5"));
    retriever.processTableOption(events, option("require_partition_filter", "true"));
    retriever.processTableOption(events, option("description", "\"All events\""));
    retriever.processTableOption(events, option("friendly_name", "\"Events\""));
    retriever.processTableOption(events, option("kms_key_name", "projects/p/keys/k"));
    assertEquals(30.5, events.getPartitionExpirationDays());
    assertTrue(events.isRequirePartitionFilter());
    assertEquals("All events", events.getComment(), "the quotes of a string option are taken off");
    assertEquals("Events", events.getFriendlyName());
    assertEquals("projects/p/keys/k", events.getKmsKeyName());

    retriever.processTableOption(events, option("partition_expiration_days", "soon"));
    assertEquals(30.5, events.getPartitionExpirationDays(), "a value that does not parse leaves the property as it was");
  }

  @Test
  void materializedViewOptionRowsBecomeItsRefresh() {
    BigQueryMatView totals = sales.getMatViews().createNewOne();
    retriever.processMatViewOption(totals, option("refresh_interval_minutes", "60"));
    retriever.processMatViewOption(totals, option("enable_refresh", "true"));
    // labels are expected to stay as raw text with their quotes, unlike description.
    retriever.processMatViewOption(totals, option("labels", "[STRUCT(\"team\", \"data\")]"));
    // The value 60 is read as the double 60.0.
    assertEquals(60.0, totals.getRefreshIntervalMinutes());
    assertTrue(totals.isEnableRefresh());
    assertEquals("[STRUCT(\"team\", \"data\")]", totals.getLabels());
  }

  @Test
  void columnRowsBecomeColumns() {
    BigQueryTable events = sales.getTables().createNewOne();
    // day is partitioning and also clustering at 2, tags is clustering at 1, and _PARTITIONTIME is
    // a hidden nullable column.
    ColumnInfo day = column("day", "DATE", "NO", (short)1);
    day.is_partitioning = "YES";
    day.clustering_ordinal_position = 2;
    ColumnInfo tags = column("tags", "ARRAY<STRING>", "NO", (short)2);
    tags.clustering_ordinal_position = 1;
    ColumnInfo hidden = column("_PARTITIONTIME", "TIMESTAMP", "YES", (short)3);
    hidden.is_hidden = "YES";
    // Each row is processed into a fresh column of events, and the method returns the column it
    // filled.
    BigQueryTableColumn dayColumn = retriever.processTableColumn(events.getColumns().createNewOne(), day);
    BigQueryTableColumn tagsColumn = retriever.processTableColumn(events.getColumns().createNewOne(), tags);
    BigQueryTableColumn hiddenColumn = retriever.processTableColumn(events.getColumns().createNewOne(), hidden);
    assertEquals("DATE", dayColumn.getDataType().getSpecification());
    // An is_nullable of NO gives notNull true.
    assertTrue(dayColumn.isNotNull());
    assertEquals(BigQueryTableColumnType.PARTITIONING, dayColumn.getType(), "partitioning wins over clustering");
    assertFalse(tagsColumn.isNotNull(), "an array is never not null");
    assertEquals(BigQueryTableColumnType.CLUSTERING, tagsColumn.getType());
    assertEquals(1, tagsColumn.getClusteringOrdinalPosition());
    // A hidden column is marked auto-created, and with no partitioning or clustering it stays
    // REGULAR.
    assertTrue(hiddenColumn.isAutoCreated());
    assertEquals(BigQueryTableColumnType.REGULAR, hiddenColumn.getType());

    BigQueryView daily = sales.getViews().createNewOne();
    // A view column takes the name and the ordinal position; the short 1 compares equal to the int
    // 1.
    BigQueryLikeColumn n = retriever.processViewColumn(daily.getColumns().createNewOne(), column("n", "INT64", "YES", (short)1));
    assertEquals("n", n.getName());
    assertEquals(1, n.getPosition());
  }

  @Test
  void databasesAreNotListedWithoutAConnection() {
    // With the refusing connection, listing fails with exactly the message checked below.
    BigQueryIntrospectionException e = assertThrows(BigQueryIntrospectionException.class,
                                                    () -> introspector.createDatabaseLister().listDatabases(new DBTransaction(noConnection())));
    assertEquals("Failed to get connection", e.getMessage());
  }
}
