/*
 * Reads BigQuery metadata from INFORMATION_SCHEMA views. retrieveSchemas returns every schema of
 * one database as a list. Each process method runs one query against a single schema and passes
 * each mapped row to its callback through the base class's processList. Query aliases are chosen
 * to match the @JvmField names of the row classes at the bottom, so renaming either side of a pair
 * breaks that link.
 */
package com.intellij.database.dialects.bigquery.introspector

import com.intellij.database.dialects.base.introspector.BaseIntroQueries
import com.intellij.database.dialects.bigquery.model.BigQueryDatabase
import com.intellij.database.dialects.bigquery.model.BigQuerySchema
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.remote.jdba.core.Layouts
import com.intellij.database.remote.jdba.sql.SqlQuery
import kotlin.jvm.JvmField

object BigQueryIntroQueries : BaseIntroQueries() {
  fun retrieveSchemas(transaction: DBTransaction, database: BigQueryDatabase): List<Schema> {
    // The database name is wrapped in backticks as the qualifier; for example, database proj gives
    // `proj`.INFORMATION_SCHEMA.SCHEMATA.
    val schemasQuery = SqlQuery(
      "SELECT schema_name as name from `" + database.name + "`.INFORMATION_SCHEMA.SCHEMATA;",
      Layouts.listOf(Layouts.structOf(Schema::class.java)))
    return transaction.performQuery(schemasQuery)
  }

  /**
   * Qualifies the schema by its database when there is one; for example, database proj and schema
   * ds give `proj`.ds, and with no database the result is just ds.
   */
  private fun BigQuerySchema.fullName(): String = database?.name?.let { "`$it`." + name } ?: name

  fun processViewAndTablesInfo(
    transaction: DBTransaction,
    schema: BigQuerySchema,
    action: (TableOrViewInfo) -> Unit
  ) {
    // The full join on table_name pairs each TABLES row with its VIEWS row, so only views carry a
    // view definition.
    val query = """select table_name,
        table_name AS name,
        table_type AS type,
        view_definition
        from ${schema.fullName()}.INFORMATION_SCHEMA.TABLES
        full join ${schema.fullName()}.INFORMATION_SCHEMA.VIEWS using (table_name)"""
    processList(transaction, TableOrViewInfo::class.java, query, null, null, null, action)
  }

  fun processViewAndTablesOptions(
    transaction: DBTransaction,
    schema: BigQuerySchema,
    action: (TableOrViewOption) -> Unit,
  ) {
    // The full join keeps tables that have no TABLE_OPTIONS rows. Those rows have no option name,
    // type or value, which is why those fields are nullable in TableOrViewOption.
    val query = """select table_name,
        option_name AS name,
        option_type AS type,
        option_value AS value,
        table_type,
        from ${schema.fullName()}.INFORMATION_SCHEMA.TABLES
        full join ${schema.fullName()}.INFORMATION_SCHEMA.TABLE_OPTIONS using (table_name)"""
    processList(transaction, TableOrViewOption::class.java, query, null, null, null, action)
  }

  fun processColumns(
    transaction: DBTransaction,
    schema: BigQuerySchema,
    action: (ColumnInfo) -> Unit,
  ) {
    // is_partitioning_column is aliased to is_partitioning to match the ColumnInfo field.
    val query = """SELECT table_name, column_name as name,
        is_nullable,
        data_type,
        ordinal_position,
        is_hidden,
        is_partitioning_column as is_partitioning,
        clustering_ordinal_position,
      FROM ${schema.fullName()}.INFORMATION_SCHEMA.COLUMNS
      """

    processList(transaction, ColumnInfo::class.java, query, null, null, null, action)
  }

  fun processColumnComments(
    transaction: DBTransaction,
    schema: BigQuerySchema,
    action: (ColumnComment) -> Unit,
  ) {
    // Descriptions come per field path, so nested fields of a column get their own rows under
    // name.
    val query = """SELECT field_path as name, table_name, description
      FROM ${schema.fullName()}.INFORMATION_SCHEMA.COLUMN_FIELD_PATHS
      """

    processList(transaction, ColumnComment::class.java, query, null, null, null, action)
  }

  fun processRoutines(
    transaction: DBTransaction,
    schema: BigQuerySchema,
    action: (RoutineInfo) -> Unit,
  ) {
    // Routines are keyed by specific_name, and processRoutineSources reads the source text under
    // the same key in a separate query.
    val query = """SELECT
        specific_name as name,
        routine_type as routine_kind,
        data_type,
        external_language as language,
        is_deterministic
      FROM ${schema.fullName()}.INFORMATION_SCHEMA.ROUTINES"""

    processList(transaction, RoutineInfo::class.java, query, null, null, null, action)
  }

  fun processRoutineSources(
    transaction: DBTransaction,
    schema: BigQuerySchema,
    action: (RoutineDefinition) -> Unit,
  ) {
    val query = """SELECT
        specific_name as name,
        routine_definition,
      FROM ${schema.fullName()}.INFORMATION_SCHEMA.ROUTINES"""

    processList(transaction, RoutineDefinition::class.java, query, null, null, null, action)
  }

  fun processRoutineArguments(
    transaction: DBTransaction,
    schema: BigQuerySchema,
    action: (RoutineArgumentInfo) -> Unit,
  ) {
    // specific_name becomes routine_name so each parameter can be matched to its routine, and
    // is_result marks the row that describes the return value.
    val query = """SELECT
        specific_name as routine_name,
        parameter_name as name,
        ordinal_position,
        data_type,
        parameter_mode as argument_direction,
        is_result
      FROM ${schema.fullName()}.INFORMATION_SCHEMA.PARAMETERS"""

    processList(transaction, RoutineArgumentInfo::class.java, query, null, null, null, action)
  }

  fun processRoutineOptions(
    transaction: DBTransaction,
    schema: BigQuerySchema,
    action: (RoutineOption) -> Unit,
  ) {
    // Options are tied to their routine through routine_name, with one row per option.
    val query = """SELECT
        specific_name as routine_name,
        option_name as name,
        option_type as type,
        option_value as value
      FROM ${schema.fullName()}.INFORMATION_SCHEMA.ROUTINE_OPTIONS"""

    processList(transaction, RoutineOption::class.java, query, null, null, null, action)
  }

  class Schema {
    @JvmField var name: String = ""
  }

  class Database {
    @JvmField var name: String = ""
  }

  /**
   * YES/NO flags are held as text, and the initial values, such as nullable YES and hidden NO, are
   * what a new instance starts with.
   */
  class ColumnInfo {
    @JvmField var table_name: String = ""
    @JvmField var name: String = ""
    @JvmField var is_nullable: String = "YES"
    @JvmField var data_type: String = ""
    @JvmField var ordinal_position: Short = 0
    @JvmField var is_hidden: String = "NO"
    @JvmField var is_partitioning: String = "NO"
    @JvmField var clustering_ordinal_position: Short = 0
  }

  class ColumnComment {
    @JvmField var table_name: String = ""
    @JvmField var name: String = ""
    @JvmField var description: String? = null
  }

  class TableOrViewInfo {
    @JvmField var name: String = ""
    @JvmField var type: String = ""
    @JvmField var view_definition: String = ""
  }

  /**
   * Option fields are nullable so they can take the empty side of the full join in
   * processViewAndTablesOptions.
   */
  class TableOrViewOption {
    @JvmField var table_name: String = ""
    @JvmField var name: String? = null
    @JvmField var type: String? = null
    @JvmField var value: String? = null
    @JvmField var table_type: String = ""
  }

  /**
   * data_type and is_deterministic may be null, and is_deterministic starts as NO.
   */
  class RoutineInfo {
    @JvmField var name: String = ""
    @JvmField var routine_kind: String = ""
    @JvmField var data_type: String? = ""
    @JvmField var language: String? = null
    @JvmField var is_deterministic: String? = "NO"
  }

  class RoutineOption {
    @JvmField var routine_name: String = ""
    @JvmField var name: String? = null
    @JvmField var type: String? = null
    @JvmField var value: String? = null
  }

  class RoutineDefinition {
    @JvmField var name: String = ""
    @JvmField var routine_definition: String = ""
  }

  /**
   * routine_name is nullable and ordinal_position starts at 0, while is_result holds the YES/NO
   * text from the PARAMETERS view.
   */
  class RoutineArgumentInfo {
    @JvmField var routine_name: String? = null
    @JvmField var name: String? = null
    @JvmField var ordinal_position: Short = 0
    @JvmField var data_type: String? = ""
    @JvmField var argument_direction: String? = ""
    @JvmField var is_result: String = "NO"
  }
}
