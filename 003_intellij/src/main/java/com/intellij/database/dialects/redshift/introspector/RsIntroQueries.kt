/*
 * Declares the Redshift introspection queries and the row classes they fill, and overrides the ACL
 * readers with SQL written against Redshift catalogs. Each named query is looked up in the
 * scriptum once, when an instance is built. Its layout states whether one row or a list of rows
 * comes back, with each row mapped into one of the nested classes. The ACL methods build their SQL
 * inline, add an incremental filter when a transaction number is given, and hand each result row
 * to the action callback through processList.
 */
package com.intellij.database.dialects.redshift.introspector

import com.intellij.database.dialects.postgresbase.introspector.PgBaseIntroQueries
import com.intellij.database.dialects.postgresbase.model.PgBaseDatabase
import com.intellij.database.dialects.postgresbase.model.PgBaseSchema
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.remote.jdba.core.Layouts.listOf
import com.intellij.database.remote.jdba.core.Layouts.oneOf
import com.intellij.database.remote.jdba.core.Layouts.rowOf
import com.intellij.database.remote.jdba.core.Layouts.structOf
import com.intellij.database.remote.jdba.sql.Scriptum
import com.intellij.database.remote.jdba.sql.SqlQuery
import kotlin.jvm.JvmField

class RsIntroQueries(scriptum: Scriptum) : PgBaseIntroQueries(scriptum) {
  
  /**
   * This is a database row whose ownerName exposes owner, so shared owner handling can read it
   * through OwnerHolder.
   */
  class RsDbInfo : PgBaseIntroQueries.OwnerHolder {
    @JvmField
    var id: Long = 0
    @JvmField
    var name: String? = null
    @JvmField
    var owner: String? = null
    override val ownerName: String?
      get() = owner
  }

  /**
   * This is the single-row result of RetrievePermissions, and user_ext stays false unless the row
   * sets it.
   */
  class Permissions {
    @JvmField
    var user_ext: Boolean = false
  }
  
  class OneUser {
    @JvmField
    var user_name: String? = null
    @JvmField
    var user_id: Long = 0
    @JvmField
    var is_super: Boolean = false
    @JvmField
    var can_createdb: Boolean = false
    @JvmField
    var conn_limit: Long? = null
    @JvmField
    var valid_until: String? = null
    @JvmField
    var config: String? = null
  }

  class OneGroup {
    @JvmField
    var groname: String? = null
    @JvmField
    var grosysid: Long = 0
    /**
     * Holds the group members as a nullable array whose entries may also be null.
     */
    @JvmField
    var grolist: Array<Long?>? = null
  }
  
  class OneExternalSchema : PgBaseIntroQueries.OwnerHolder {
    @JvmField
    var schema_name: String? = null
    @JvmField
    var schema_id: Long = 0
    @JvmField
    var state_number: Long = 0
    @JvmField
    var database_name: String? = null

    override val ownerName: String?
      get() = owner

    /**
     * schema_kind starts at -1 and schema_options at an empty string, so both hold a value before
     * the row fills them, and schema_options is never null.
     */
    @JvmField
    var schema_kind: Int = -1
    @JvmField
    var schema_options: String = ""
    @JvmField
    var description: String? = null
    @JvmField
    var owner: String? = null
  }
  
  class OneExternalTable {
    @JvmField
    var table_name: String? = null
    @JvmField
    var location: String? = null
    @JvmField
    var serialization_lib: String? = null
    @JvmField
    var input_format: String? = null
    @JvmField
    var output_format: String? = null
    @JvmField
    var serde_properties: String? = null
    @JvmField
    var props: String? = null
  }

  class OneBoundlessViewColumn {
    @JvmField
    var view_name: String? = null
    @JvmField
    var position: Short = 0
    @JvmField
    var column_name: String? = null
    @JvmField
    var column_type: String? = null
  }

  class OneExternalTableColumn {
    @JvmField
    var position: Short = 0
    @JvmField
    var table_name: String? = null
    @JvmField
    var column_name: String? = null
    @JvmField
    var data_type: String? = null
    @JvmField
    var partition_key: Int = 0
  }

  class IdAndSubId {
    @JvmField
    var id: Long = 0
    @JvmField
    var sub_id: Short = 0
  }

  /**
   * listOf layouts give a list of mapped rows and rowOf a single row, while CurrentDatabaseComment
   * yields one string value.
   */
  val listDatabases: SqlQuery<List<RsDbInfo>> = scriptum.query("ListDatabases", listOf(structOf(RsDbInfo::class.java)))
  val currentDbComment: SqlQuery<String> = scriptum.query("CurrentDatabaseComment", rowOf(oneOf(String::class.java)))
  val retrievePermissions: SqlQuery<Permissions> = scriptum.query("RetrievePermissions", rowOf(structOf(Permissions::class.java)))
  val retrieveUsers: SqlQuery<List<OneUser>> = scriptum.query("RetrieveUsers", listOf(structOf(OneUser::class.java)))
  val retrieveGroups: SqlQuery<List<OneGroup>> = scriptum.query("RetrieveGroups", listOf(structOf(OneGroup::class.java)))
  val retrieveExternalSchemas: SqlQuery<List<OneExternalSchema>> = scriptum.query("RetrieveExternalSchemas", listOf(structOf(OneExternalSchema::class.java)))
  val retrieveExternalTables: SqlQuery<List<OneExternalTable>> = scriptum.query("RetrieveExternalTables", listOf(structOf(OneExternalTable::class.java)))
  val retrieveBoundlessViewsColumns: SqlQuery<List<OneBoundlessViewColumn>> = scriptum.query("retrieveBoundlessViewsColumns", listOf(structOf(OneBoundlessViewColumn::class.java)))
  val retrieveExternalTablesColumns: SqlQuery<List<OneExternalTableColumn>> = scriptum.query("RetrieveExternalTablesColumns", listOf(structOf(OneExternalTableColumn::class.java)))
  val listExistentSchemaComments: SqlQuery<List<IdAndSubId>> = scriptum.query("ListExistentSchemaComments", listOf(structOf(IdAndSubId::class.java)))

  override fun processObjectAcls(transaction: DBTransaction, sc: PgBaseSchema, tx: Long?, action: (OneAcl) -> Unit) {
    // with a transaction given, only rows touched since that transaction are read
    val inc = if (tx != null) "\n            and pg_catalog.age(T.xmin) <= pg_catalog.age(pg_catalog.xidin(pg_catalog.int8out(?)))" else ""
    // union all appends the function rows after the relation rows without removing duplicates.
    val query = """select T.oid as object_id,
                 T.relacl as acl
          from pg_catalog.pg_class T
          where relnamespace = ?::oid $inc
          union all
          select T.oid as object_id,
                 T.proacl as acl
          from pg_catalog.pg_proc T
          where pronamespace = ?::oid $inc"""
    // listOfNotNull drops tx when it is null, leaving two parameters for the two placeholders.
    // With sc.objectId 2200 and tx 500 the array is [2200, 500, 2200, 500], in placeholder order
    // for both union branches.
    val parameters = listOfNotNull(sc.objectId, tx, sc.objectId, tx).toTypedArray()
    transaction.processList(OneAcl::class.java, query, parameters, null, null, action)
  }

  override fun processObjectAcls(transaction: DBTransaction, db: PgBaseDatabase, tx: Long?, action: (OneAcl) -> Unit) {
    // with a transaction given, only rows touched since that transaction are read
    val inc = if (tx != null) "\n            where pg_catalog.age(T.xmin) <= pg_catalog.age(pg_catalog.xidin(pg_catalog.int8out(?)))" else ""
    val query = """select T.oid as object_id,
                 T.lanacl as acl
          from pg_catalog.pg_language T $inc
          union all
          select T.oid as object_id,
                 T.nspacl as acl
          from pg_catalog.pg_namespace T $inc"""
    // With tx 500 the array is [500, 500]; with tx null it is empty, and the query has no
    // placeholders.
    val parameters = listOfNotNull(tx, tx).toTypedArray()
    transaction.processList(OneAcl::class.java, query, parameters, null, null, action)
  }

  override fun processColumnAcls(transaction: DBTransaction, sc: PgBaseSchema, tx: Long?, action: (AttrAcl) -> Unit) {
    // tx is not used, so the column ACLs of the whole schema are read every time. attnum > 0 skips
    // system columns, and ordering by table and then position keeps each table's columns together
    // and in order.
    val query = """select T.oid as object_id,
               A.attnum as attr_position,
               A.attacl as acl
        from pg_catalog.pg_attribute_info A join pg_catalog.pg_class T on T.oid = A.attrelid
        where T.relnamespace = ?::oid
          and A.attnum > 0
        order by object_id, attr_position"""
    val parameters = arrayOf(sc.objectId)
    transaction.processList(AttrAcl::class.java, query, parameters, null, null, action)
  }
}
