/*
 * Reads BigQuery metadata into the IDE's database model. Database names come from the JDBC
 * metadata wrapper, schemas from a per-database query, and each schema's objects from a fixed
 * series of BigQueryIntroQueries calls run by the schema retriever. Each step feeds rows to a
 * callback that creates or updates model elements. Later steps look up elements made by earlier
 * ones and skip rows whose owner isn't found, so the order in retrieveMainContent matters. Source
 * text is always written inside model.writeSources.
 */
package com.intellij.database.dialects.bigquery.introspector

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.introspector.BaseMultiDatabaseIntrospector
import com.intellij.database.dialects.base.introspector.NameCache
import com.intellij.database.dialects.base.introspector.jdbc.wrappers.DatabaseMetaDataWrapper
import com.intellij.database.dialects.base.introspector.toCompositeText
import com.intellij.database.dialects.bigquery.introspector.BigQueryIntroQueries.ColumnInfo
import com.intellij.database.dialects.bigquery.introspector.BigQueryIntroQueries.Database
import com.intellij.database.dialects.bigquery.introspector.BigQueryIntroQueries.Schema
import com.intellij.database.dialects.bigquery.introspector.BigQueryIntroQueries.TableOrViewOption
import com.intellij.database.dialects.bigquery.model.BigQueryDatabase
import com.intellij.database.dialects.bigquery.model.BigQueryLikeColumn
import com.intellij.database.dialects.bigquery.model.BigQueryLikeTable
import com.intellij.database.dialects.bigquery.model.BigQueryMatView
import com.intellij.database.dialects.bigquery.model.BigQueryRoot
import com.intellij.database.dialects.bigquery.model.BigQueryRoutine
import com.intellij.database.dialects.bigquery.model.BigQuerySchema
import com.intellij.database.dialects.bigquery.model.BigQueryTable
import com.intellij.database.dialects.bigquery.model.BigQueryTableColumn
import com.intellij.database.dialects.bigquery.model.BigQueryView
import com.intellij.database.dialects.bigquery.model.properties.BigQueryTableColumnType
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PerObjectVersion
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModMixinSourceAware
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.script.CompositeText
import com.intellij.database.util.Version
import com.intellij.openapi.project.Project

import java.sql.SQLException

/**
 * BigQuery introspector built on the multi-database base class; it supplies the database lister,
 * the per-database schema retriever and the per-schema content retriever.
 */
open class BigQueryIntrospector(project: Project, modelFactory: ModelFactory) :
  BaseMultiDatabaseIntrospector<BigQueryRoot, BigQueryDatabase, BigQuerySchema>(Dbms.BIGQUERY, project, modelFactory) {

  override fun createSchemaRetriever(transaction: DBTransaction, schema: BigQuerySchema): BigQuerySchemaRetriever {
    return BigQuerySchemaRetriever(transaction, schema)
  }

  protected inner class BigQuerySchemaRetriever(transaction: DBTransaction, schema: BigQuerySchema)
    : AbstractSchemaRetriever<BigQuerySchema>(transaction, schema) {

    /**
     * Reports incremental introspection as not possible, so the base class never asks for a
     * partial schema pass.
     */
    override fun isPossibleToIntrospectSchemaIncrementally(tran: DBTransaction, schema: BigQuerySchema) = false

    /**
     * Compared with the table_type column of query rows; any other value, including null, is
     * handled as a table after a warning.
     */
    val MATERIALIZED_VIEW = "MATERIALIZED VIEW"
    val VIEW = "VIEW"
    val BASE_TABLE = "BASE TABLE"

    /**
     * The order is required: columns are attached to tables and views from the first step,
     * comments to those columns, and arguments and sources to routines found by retrieveRoutines.
     */
    override fun retrieveMainContent() {
      prepareParameters()
      retrieveTablesAndViews()
      retrieveTableAndViewColumns()
      retrieveColumnComments()
      retrieveRoutines()
      retrieveRoutineArguments()
      retrieveRoutineSources()
    }

    private fun retrieveTablesAndViews() {
      reportRetrieving("tables and views", "introspection.retrieve.tablesViews")
      // The first lambda hands each family this step refills to cleanupFamilies; the second lambda
      // does the filling.
      cleanupFamilies({
        it(schema.tables)
        it(schema.views)
        it(schema.matViews)
      }) {
        // Options run after the info rows, but they call createOrGet too, so an option row can
        // also create an element.
        retrieveTablesAndViewsInfo()
        retrieveTablesAndViewsOptions()
      }
    }

    private fun retrieveTablesAndViewsInfo() {
      BigQueryIntroQueries.processViewAndTablesInfo(transaction, schema) { info ->
        when (info.type) {
          // Views and materialized views keep their definition as original source text; tables
          // have no source.
          VIEW, MATERIALIZED_VIEW -> viewsByType(schema, info.type, info.name).let { view ->
            model.writeSources {
              view.sourceText = toCompositeText(info.view_definition, CompositeText.Kind.ORIGINAL_TEXT)
            }
          }
          else -> {
            // A missing or unknown type still creates a table, so rows are never dropped here,
            // only logged.
            if (info.type != BASE_TABLE) {
              log.warn("Incorrect table type: '${info.type}'")
            }
            schema.tables.createOrGet(info.name)
          }
        }

      }
    }

    private fun retrieveTablesAndViewsOptions() {
      BigQueryIntroQueries.processViewAndTablesOptions(transaction, schema) { option ->
        when (option.table_type) {
          // The casts rely on each family creating its BigQuery model class.
          MATERIALIZED_VIEW -> processMatViewOption(schema.matViews.createOrGet(option.table_name) as BigQueryMatView, option)
          VIEW -> processViewOption(schema.views.createOrGet(option.table_name) as BigQueryView, option)
          else -> {
            if (option.table_type != BASE_TABLE) {
              log.warn("Incorrect table type: '${option.table_type}'")
            }
            processTableOption(schema.tables.createOrGet(option.table_name) as BigQueryTable, option)
          }
        }
      }
    }

    /**
     * Options shared by tables, views and materialized views; unknown names are ignored.
     * Description and friendly_name arrive as quoted literals, and removeSurrounding strips one
     * pair of quotes only when both ends have one: "\"Sales\"" becomes Sales, while "\"Sales" is
     * kept as is. Expiration and labels are stored as raw text.
     */
    private fun processLikeTableOption(likeTable: BigQueryLikeTable, tableOrViewOption: TableOrViewOption) {
      when (tableOrViewOption.name) {
        "expiration_timestamp" -> likeTable.setExpirationTimestamp(tableOrViewOption.value)
        "description" -> likeTable.setComment(tableOrViewOption.value?.removeSurrounding("\""))
        "labels" -> likeTable.setLabels(tableOrViewOption.value)
        "friendly_name" -> likeTable.setFriendlyName(tableOrViewOption.value?.removeSurrounding("\""))
      }
    }

    /**
     * Called once per option row, so a table with three options passes through here three times,
     * each time setting at most one table-specific value.
     */
    fun processTableOption(table: BigQueryTable, tableOrViewOption: TableOrViewOption) {
      processLikeTableOption(table, tableOrViewOption)
      when (tableOrViewOption.name) {
        "partition_expiration_days" -> parseTableOption(tableOrViewOption) { it.toDouble() }?.let { table.setPartitionExpirationDays(it) }
        "require_partition_filter" -> parseTableOption(tableOrViewOption) { it.toBoolean() }?.let { table.setRequirePartitionFilter(it) }
        "kms_key_name" -> table.setKmsKeyName(tableOrViewOption.value)
      }
    }

    fun processViewOption(view: BigQueryView, tableOrViewOption: TableOrViewOption) {
      processLikeTableOption(view, tableOrViewOption)
    }

    fun processMatViewOption(view: BigQueryMatView, tableOrViewOption: TableOrViewOption) {
      processLikeTableOption(view, tableOrViewOption)
      when (tableOrViewOption.name) {
        "refresh_interval_minutes" -> parseTableOption(tableOrViewOption) { it.toDouble() }?.let { view.setRefreshIntervalMinutes(it) }
        "enable_refresh" -> parseTableOption(tableOrViewOption) { it.toBoolean() }?.let { view.setEnableRefresh(it) }
      }
    }

    /**
     * Returns null without a warning when the value is null, and null after a warning when parse
     * throws, so callers set nothing in both cases.
     */
    private fun <T : Any> parseTableOption(tableOrViewOption: TableOrViewOption, parse: (String) -> T): T? {
      return try {
        tableOrViewOption.value?.let(parse)
      }
      catch (e: Exception) {
        log.warn("Invalid table option ${tableOrViewOption.name}: '${tableOrViewOption.value}', expected type: ${tableOrViewOption.type}")
        null
      }
    }

    /**
     * Only MATERIALIZED VIEW goes to matViews; every other type, null included, goes to views.
     */
    private fun viewsByType(schema: BigQuerySchema, typ: String?, name: String?): BasicModMixinSourceAware {
      return if (typ == MATERIALIZED_VIEW) schema.matViews.createOrGet(name)
      else schema.views.createOrGet(name)
    }

    private fun retrieveTableAndViewColumns() {
      reportRetrieving(ObjectKind.COLUMN)
      cleanupFamilies({
        schema.tables.forEach { t -> it(t.columns) }
        schema.views.forEach { t -> it(t.columns) }
        schema.matViews.forEach { t -> it(t.columns) }
      }) {
        // Columns whose ordinal position is 0 wait here until their table's rows end, then get
        // numbers after the highest known position.
        val colsWithoutPosition = mutableListOf<BigQueryLikeColumn>()
        val tableCache = NameCache<BigQueryLikeTable>()
        var counter = 0

        // columns that came without an ordinal position are placed after the last known one
        fun tableChanged() {
          // Example: positions 1 and 2 plus one column with 0 leave counter at 2, so that column
          // gets 3, whatever order the rows came in.
          for (column in colsWithoutPosition) column.position = (++counter).toShort()
          colsWithoutPosition.clear()
          counter = 0
        }

        BigQueryIntroQueries.processColumns(transaction, schema) { columnInfo ->
          val table = tableCache.get(columnInfo.table_name) {
            // Runs inside the lookup for a table name, so it flushes the previous table's columns
            // before a new table is used; this assumes rows of one table arrive together.
            tableChanged()
            schema.tables.get(it) ?: schema.views.get(it) ?: schema.matViews.get(it)
          } ?: return@processColumns
          val column = if (table is BigQueryTable) processTableColumn(table.columns.createOrGet(columnInfo.name) as BigQueryTableColumn, columnInfo)
          else processViewColumn(table.columns.createOrGet(columnInfo.name) as BigQueryLikeColumn, columnInfo)
          if (column.position.toInt() == 0) colsWithoutPosition.add(column)
          else counter = maxOf(counter, column.position.toInt())
        }
        // Flushes the last table, which no later lookup would do.
        tableChanged()
      }
    }

    /**
     * Runs after columns exist; rows for unknown tables or columns are ignored, and a null
     * description clears the comment.
     */
    private fun retrieveColumnComments() {
      reportRetrieving(ObjectKind.COLUMN)
      BigQueryIntroQueries.processColumnComments(transaction, schema) { columnComment ->
        val table = schema.tables.get(columnComment.table_name)
                    ?: schema.views.get(columnComment.table_name)
                    ?: schema.matViews.get(columnComment.table_name)
        table?.columns?.get(columnComment.name)?.comment = columnComment.description
      }
    }

    private fun retrieveRoutines() {
      cleanupFamilies({
        it(schema.routines)
      }) {
        retrieveRoutinesInfo()
        // Routine option rows use createOrGet, so they can create routines that the info query did
        // not return.
        retrieveRoutineOptions()
      }
    }

    private fun retrieveRoutinesInfo() {
      reportRetrieving("routine sources", "introspection.retrieve.routine.sources")
      BigQueryIntroQueries.processRoutines(transaction, schema) { routineInfo ->
        schema.routines.createOrGet(routineInfo.name)
      }
    }

    private fun retrieveRoutineArguments() {
      reportRetrieving(ObjectKind.ARGUMENT)
      cleanupFamilies({
        schema.routines.forEach { r -> it(r.arguments) }
      }) {
        BigQueryIntroQueries.processRoutineArguments(transaction, schema) { argument ->
          val routine = schema.routines.get(argument.routine_name ?: return@processRoutineArguments) ?: return@processRoutineArguments
          routine.arguments.createOrGet(argument.name).apply {
            setPosition(argument.ordinal_position)
            setDataType(DataTypeFactory.of(argument.data_type))
          }
        }
      }
    }

    private fun retrieveRoutineSources() {
      reportRetrieving("routine sources", "introspection.retrieve.routine.sources")
      // Sources only attach to routines already created; unmatched rows are dropped.
      BigQueryIntroQueries.processRoutineSources(transaction, schema) { source ->
        val routine = schema.routines.get(source.name) ?: return@processRoutineSources
        model.writeSources {
          routine.sourceText = toCompositeText(source.routine_definition, CompositeText.Kind.ORIGINAL_TEXT)
        }
      }
    }

    private fun retrieveRoutineOptions() {
      reportRetrieving("routine sources", "introspection.retrieve.routine.options")
      BigQueryIntroQueries.processRoutineOptions(transaction, schema) { option ->
        val routine = schema.routines.createOrGet(option.routine_name) as BigQueryRoutine
        // Description and library values are unquoted like table options; other option names are
        // ignored.
        when (option.name) {
          "description" -> routine.setComment(option.value?.removeSurrounding("\""))
          "library" -> routine.setLibrary(option.value?.removeSurrounding("\""))
        }
      }
    }

    /**
     * Unlike the table variant, this also sets the name from the row and never sets a column type
     * or clustering position.
     */
    fun processViewColumn(column: BigQueryLikeColumn, columnInfo: ColumnInfo): BigQueryLikeColumn = column.apply {
      setPosition(columnInfo.ordinal_position)
      setName(columnInfo.name)
      setDataType(DataTypeFactory.of(columnInfo.data_type))
      // NOT NULL is set only when is_nullable is "NO" and the type doesn't start with array in any
      // case, so "ARRAY<INT64>" with "NO" stays nullable.
      setNotNull(columnInfo.is_nullable == "NO" && !columnInfo.data_type!!.lowercase().startsWith("array"))
      // Hidden columns are marked auto-created.
      setAutoCreated(columnInfo.is_hidden == "YES")
    }

    fun processTableColumn(column: BigQueryTableColumn, columnInfo: ColumnInfo): BigQueryTableColumn = column.apply {
      setPosition(columnInfo.ordinal_position)
      setDataType(DataTypeFactory.of(columnInfo.data_type))
      setNotNull(columnInfo.is_nullable == "NO" && !columnInfo.data_type!!.lowercase().startsWith("array"))
      setAutoCreated(columnInfo.is_hidden == "YES")
      setType(getColumnType(columnInfo))
      setClusteringOrdinalPosition(columnInfo.clustering_ordinal_position)
    }

    /**
     * Partitioning takes precedence: a column with is_partitioning "YES" and clustering position 1
     * is PARTITIONING; clustering needs a non-zero position.
     */
    private fun getColumnType(column: ColumnInfo): BigQueryTableColumnType {
      return when {
        column.is_partitioning == "YES" -> BigQueryTableColumnType.PARTITIONING
        column.clustering_ordinal_position.toInt() != 0 -> BigQueryTableColumnType.CLUSTERING
        else -> BigQueryTableColumnType.REGULAR
      }
    }
  }

  protected override fun createDatabaseLister() = object : DatabaseLister<Database, BigQueryDatabase>() {
    override fun listDatabases(tran: DBTransaction): List<Database> {
      // Each name from JDBC metadata becomes a Database record holding only the name.
      return createMeta().databases().toList().map { Database().apply { name = it } }
    }

    override fun applyDatabase(databases: ModNamingFamily<*>, db: Database): BigQueryDatabase {
      return databases.renew(db.name) as BigQueryDatabase
    }
  }

  protected override fun createDatabaseRetriever(transaction: DBTransaction, database: BigQueryDatabase): BigQueryDatabaseRetriever {
    return BigQueryDatabaseRetriever(transaction, database)
  }

  protected inner class BigQueryDatabaseRetriever(transaction: DBTransaction, database: BigQueryDatabase)
    : BaseDatabaseRetriever<BigQueryDatabase>(transaction, database) {
    /**
     * Calls the base retrieval first, then rebuilds this database's schema family from the
     * BigQuery query.
     */
    override fun retrieveSchemas() {
      super.retrieveSchemas()
      inDatabase { db ->
        val schemas = db.schemas
        val scs = retrieveSchemasSafe()
        // The loop that recreates fetched schemas must stay between marking and removing the
        // pending children.
        schemas.markChildrenAsSyncPending()
        scs.forEach {

          val schema = db.schemas.createOrGet(it.name) as BigQuerySchema
          // Only the schema whose name equals the connection's schema name is marked current;
          // every other fetched schema is set to not current.
          schema.setCurrent(dbConnectionInfo.schemaName == it.name)
        }
        schemas.removeSyncPendingChildren()
        schemas.sort()
      }
    }

    /**
     * A failing query is reported to errorSink and yields an empty list instead of aborting the
     * database pass.
     */
    private fun retrieveSchemasSafe(): List<Schema> {
      return try {
        BigQueryIntroQueries.retrieveSchemas(transaction, database)
      }
      catch (e: Exception) {
        errorSink.consume("Error while introspecting $database", e)
        emptyList()
      }
    }
  }

  /**
   * A missing connection, missing metadata or SQLException all become
   * BigQueryIntrospectionException; the SQLException is kept as the cause.
   */
  private fun createMeta() = dbConnection.let {
    if (it == null) {
      throw BigQueryIntrospectionException("Failed to get connection", null)
    }
    else try {
      val metaData = it.remoteMetaData ?: throw BigQueryIntrospectionException("Connection#getMetaData() returns null. No introspection could be performed", null)
      DatabaseMetaDataWrapper.create(it, metaData).withErrorSink(errorSink)
    }
    catch (e: SQLException) {
      throw BigQueryIntrospectionException("Failed to retrieve meta data", e)
    }
  }

  /**
   * Registers the introspector; VERSION supplies per-kind model versions through getVersion.
   */
  class Factory : DBIntrospector.Factory {
    object VERSION : PerObjectVersion()

    override fun isSupported(version: Version): Boolean {
      /**
       * Any server version 1.0 or higher is accepted.
       */
      return version.isOrGreater(1, 0)
    }

    override fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): DBIntrospector {
      return BigQueryIntrospector(project, modelFactory)
    }

    override fun getVersion(kind: ObjectKind): Int {
      return VERSION.get(kind)
    }

    /**
     * The outdated check is reported as unsupported for every element, null included.
     */
    override fun isOutdatedCheckSupported(e: BasicElement?): Boolean = false
  }
}
