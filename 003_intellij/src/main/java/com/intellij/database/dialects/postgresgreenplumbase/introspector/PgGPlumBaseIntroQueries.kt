/*
 * Declares named catalog queries and the row classes their results are read into. Each property
 * asks the Scriptum for a script by name and pairs it with a Layouts shape: a single scalar, a
 * list of structs, or a hash map. Each row class has a no-argument constructor and @JvmField
 * fields, which are plain public Java fields that a layout can set one by one. Several row classes
 * implement OwnerHolder by returning their own owner column. Role grants are read through inline
 * SQL, and object ACL loading is left to subclasses.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresbase.introspector.PgBaseIntroQueries
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoot
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.remote.jdba.core.Layouts
import com.intellij.database.remote.jdba.sql.Scriptum
import com.intellij.database.remote.jdba.sql.SqlQuery

/**
 * Passes scriptum up to PgBaseIntroQueries and uses the same instance for every query below.
 * Concrete subclasses must supply processObjectAcls.
 */
abstract class PgGPlumBaseIntroQueries(scriptum: Scriptum) : PgBaseIntroQueries(scriptum) {
  /**
   * Uses a single-value Boolean layout, so the script is expected to produce one value rather than
   * rows.
   */
  val isSuperUser = scriptum.query("IsSuperUser", Layouts.singleOf(Boolean::class.java))
  val listDatabases = scriptum.query("ListDatabases", Layouts.listOf(Layouts.structOf(OneDatabase::class.java)))
  /**
   * Reads a single Long, not a list.
   */
  val serverStartupTime = scriptum.query("ServerStartupTime", Layouts.singleOf(Long::class.java))
  /**
   * Each IdAndSubIds row holds one id with an array of Short sub-ids, so sub-entries of one object
   * share a single row.
   */
  val listExistentSchemaComments = scriptum.query("ListExistentSchemaComments", Layouts.listOf(Layouts.structOf(IdAndSubIds::class.java)))
  val retrieveAccessMethods = scriptum.query("RetrieveAccessMethods", Layouts.listOf(Layouts.structOf(OneAccessMethod::class.java)))
  val retrieveTablespaces = scriptum.query("RetrieveTablespaces", Layouts.listOf(Layouts.structOf(OneTablespace::class.java)))
  val retrieveRules = scriptum.query("RetrieveRules", Layouts.listOf(Layouts.structOf(OneRule::class.java)))
  val retrieveRoles = scriptum.query("RetrieveRoles", Layouts.listOf(Layouts.structOf(OneRole::class.java)))
  val retrieveSequences = scriptum.query("RetrieveSequences", Layouts.listOf(Layouts.structOf(OneSequence::class.java)))
  val retrieveDataTypeChecks = scriptum.query("RetrieveDataTypeChecks", Layouts.listOf(Layouts.structOf(OneDataTypeCheck::class.java)))
  /**
   * Unlike the struct-list queries, this builds a hash map from Long keys to String arrays. A
   * repeated key keeps only one entry in the map.
   */
  val retrieveEnumLabels = scriptum.query("RetrieveEnumLabels", Layouts.hashMapOf(Long::class.java, Array<String>::class.java))
  val retrieveIndices = scriptum.query("RetrieveIndices", Layouts.listOf(Layouts.structOf(OneIndex::class.java)))
  val retrieveIndexColumns = scriptum.query("RetrieveIndexColumns", Layouts.listOf(Layouts.structOf(OneIndexColumn::class.java)))
  val retrieveTriggers = scriptum.query("RetrieveTriggers", Layouts.listOf(Layouts.structOf(OneTrigger::class.java)))
  val retrieveRuleSources = scriptum.query("RetrieveRuleSources", Layouts.listOf(Layouts.structOf(OneRuleSource::class.java)))
  val retrieveRelations = scriptum.query("RetrieveRelations", Layouts.listOf(Layouts.structOf(OneRelation::class.java)))
  val retrieveExtensions = scriptum.query("RetrieveExtensions", Layouts.listOf(Layouts.structOf(OneExtension::class.java)))
  val retrieveCollations = scriptum.query("RetrieveCollations", Layouts.listOf(Layouts.structOf(OneCollation::class.java)))
  val retrieveForeignDataWrappers = scriptum.query("RetrieveForeignDataWrappers", Layouts.listOf(Layouts.structOf(OneForeignDataWrapper::class.java)))
  val retrieveForeignServers = scriptum.query("RetrieveForeignServers", Layouts.listOf(Layouts.structOf(OneForeignServer::class.java)))
  /**
   * This and retrieveUserMappingsSuperUser both fill OneUserMapping rows. They differ only in the
   * script name they load.
   */
  val retrieveUserMappings = scriptum.query("RetrieveUserMappings", Layouts.listOf(Layouts.structOf(OneUserMapping::class.java)))
  val retrieveUserMappingsSuperUser = scriptum.query("RetrieveUserMappingsSuperUser", Layouts.listOf(Layouts.structOf(OneUserMapping::class.java)))
  val retrieveForeignTables = scriptum.query("RetrieveForeignTables", Layouts.listOf(Layouts.structOf(OneForeignTable::class.java)))
  val retrieveAmOps = scriptum.query("RetrieveAmOps", Layouts.listOf(Layouts.structOf(OneAmOp::class.java)))
  val retrieveAmProcs = scriptum.query("RetrieveAmProcs", Layouts.listOf(Layouts.structOf(OneAmProc::class.java)))
  val retrieveOperatorClasses = scriptum.query("RetrieveOperatorClasses", Layouts.listOf(Layouts.structOf(OneOperatorClass::class.java)))
  val retrieveOperatorFamilies = scriptum.query("RetrieveOperatorFamilies", Layouts.listOf(Layouts.structOf(OneOperatorFamily::class.java)))

  /**
   * Runs inline SQL instead of a named script. The aliases rename member to id and roleid to
   * role_id so the columns match OneRoleGrant's field names. Each resulting row is handed to
   * action. Ordering by id delivers all grants of one member next to each other.
   */
  fun processRoleGrants(transaction: DBTransaction, action: (OneRoleGrant) -> Unit) {
    processList(transaction, OneRoleGrant::class.java, """select member id, roleid role_id, admin_option
          from pg_catalog.pg_auth_members order by id""", action)
  }

  /**
   * Subclasses decide how ACLs are read for the given root. The nullable tx argument lets callers
   * pass no value.
   */
  abstract fun processObjectAcls(transaction: DBTransaction, root: PgGPlumBaseRoot, tx: Long?, action: (OneAcl) -> Unit)

  /**
   * Reports its owner column as ownerName for OwnerHolder. tablespace_id starts at Long.MIN_VALUE
   * rather than 0, so a row whose tablespace was never set keeps that value and can be told apart
   * from a real id.
   */
  class OneDatabase() : OwnerHolder {
    override val ownerName: String?
      get() = owner
    @JvmField
    var id: Long = 0
    @JvmField
    var state_number: Long = 0
    @JvmField
    var name: String? = null
    @JvmField
    var description: String? = null
    @JvmField
    var owner: String? = null
    @JvmField
    var tablespace_id: Long = Long.MIN_VALUE
  }

  /**
   * sub_ids defaults to an empty array, so code reading it never sees null even when nothing was
   * set.
   */
  class IdAndSubIds() {
    @JvmField
    var id: Long = 0
    @JvmField
    var sub_ids: Array<Short> = emptyArray()
  }

  /**
   * access_method_type is a nullable Char, so an unset type stays null instead of taking a
   * placeholder character.
   */
  class OneAccessMethod() {
    @JvmField
    var access_method_id: Long = 0
    @JvmField
    var state_number: Long = 0
    @JvmField
    var access_method_name: String? = null
    @JvmField
    var handler_id: Long = 0
    @JvmField
    var handler_name: String? = null
    @JvmField
    var access_method_type: Char? = null
  }

  /**
   * Unlike the other rows here, id starts at Long.MIN_VALUE, so a tablespace row without an id
   * keeps that value rather than 0. options and comment stay null when absent.
   */
  class OneTablespace() : OwnerHolder {
    override val ownerName: String?
      get() = owner
    @JvmField
    var id: Long = Long.MIN_VALUE
    @JvmField
    var name: String? = null
    @JvmField
    var state_number: Long = 0
    @JvmField
    var owner: String? = null
    @JvmField
    var location: String? = null
    @JvmField
    var options: Array<String>? = null
    @JvmField
    var comment: String? = null
  }

  /**
   * rule_event_code and rule_fire_mode default to a space character. That is the value they keep
   * if the row never sets them.
   */
  class OneRule() {
    @JvmField
    var table_id: Long = 0
    @JvmField
    var rule_id: Long = 0
    @JvmField
    var rule_state_number: Long = 0
    @JvmField
    var rule_name: String? = null
    @JvmField
    var rule_event_code: Char = ' '
    @JvmField
    var rule_fire_mode: Char = ' '
    @JvmField
    var rule_is_instead = false
  }

  /**
   * conn_limit is a nullable Long, so a missing limit stays null rather than reading as 0.
   * valid_until is held as text, not parsed into a date.
   */
  class OneRole() {
    @JvmField
    var role_name: String? = null
    @JvmField
    var role_id: Long = 0
    @JvmField
    var is_super = false
    @JvmField
    var is_inherit = false
    @JvmField
    var can_createrole = false
    @JvmField
    var can_createdb = false
    @JvmField
    var can_login = false
    @JvmField
    var is_replication = false
    @JvmField
    var conn_limit: Long? = null
    @JvmField
    var valid_until: String? = null
    @JvmField
    var bypass_rls = false
    @JvmField
    var config: Array<String>? = null
    @JvmField
    var description: String? = null
  }

  /**
   * next_value, min_value, max_value, inc_value and cache_size are nullable, so an absent setting
   * stays null instead of becoming 0. cycle_option defaults to false.
   */
  class OneSequence() : OwnerHolder {
    override val ownerName: String?
      get() = owner
    @JvmField
    var sequence_id: Long = 0
    @JvmField
    var sequence_state_number: Long = 0
    @JvmField
    var sequence_name: String? = null
    @JvmField
    var next_value: Long? = null
    @JvmField
    var min_value: Long? = null
    @JvmField
    var max_value: Long? = null
    @JvmField
    var inc_value: Long? = null
    @JvmField
    var cycle_option: Boolean = false
    @JvmField
    var cache_size: Long? = null
    @JvmField
    var data_type: String? = null
    @JvmField
    var owner: String? = null
  }

  /**
   * Each row links one constraint to the type in type_id, with predicate holding its text.
   */
  class OneDataTypeCheck() {
    @JvmField
    var type_id: Long = 0
    @JvmField
    var constraint_id: Long = 0
    @JvmField
    var constraint_state_number: Long = 0
    @JvmField
    var constraint_name: String? = null
    @JvmField
    var predicate: String? = null
  }

  /**
   * access_method_id and tablespace_id start at Long.MIN_VALUE, so an index that never receives
   * them keeps a value unlike any ordinary id. condition stays null when there is none.
   */
  class OneIndex() {
    @JvmField
    var table_id: Long = 0
    @JvmField
    var table_kind: Char = ' '
    @JvmField
    var index_name: String? = null
    @JvmField
    var index_id: Long = 0
    @JvmField
    var state_number: Long = 0
    @JvmField
    var is_unique = false
    @JvmField
    var is_primary = false
    @JvmField
    var condition: String? = null
    @JvmField
    var access_method_id: Long = Long.MIN_VALUE
    @JvmField
    var tablespace_id: Long = Long.MIN_VALUE
  }

  /**
   * in_key defaults to true, so a column row counts as part of the key unless set otherwise.
   * collation and opclass carry both an id, defaulting to Long.MIN_VALUE, and a separate text form
   * in the _str fields.
   */
  class OneIndexColumn() {
    @JvmField
    var index_id: Long = 0
    @JvmField
    var in_key = true
    @JvmField
    var column_position: Short = 0
    @JvmField
    var column_options = 0
    @JvmField
    var expression: String? = null
    @JvmField
    var collation: Long = Long.MIN_VALUE
    @JvmField
    var collation_str: String? = null
    @JvmField
    var opclass: Long = Long.MIN_VALUE
    @JvmField
    var opclass_str: String? = null
    @JvmField
    var can_order = false
  }

  /**
   * bits is a single Byte, so it holds at most eight flag bits. columns and function_args are kept
   * as raw strings rather than parsed lists.
   */
  class OneTrigger() {
    @JvmField
    var table_id: Long = 0
    @JvmField
    var trigger_id: Long = 0
    @JvmField
    var trigger_state_number: Long = 0
    @JvmField
    var trigger_name: String? = null
    @JvmField
    var function_id: Long = 0
    @JvmField
    var function_args: String? = null
    @JvmField
    var bits: Byte = 0
    @JvmField
    var is_deferrable = false
    @JvmField
    var is_init_deferred = false
    @JvmField
    var trigger_fire_mode: Char = ' '
    @JvmField
    var columns: String? = null
    @JvmField
    var is_constraint = false
    @JvmField
    var source_code: String? = null
  }

  /**
   * Pairs a rule_id with its table and the source_text of the rule.
   */
  class OneRuleSource() {
    @JvmField
    var table_kind: Char = ' '
    @JvmField
    var table_id: Long = 0
    @JvmField
    var rule_id: Long = 0
    @JvmField
    var source_text: String? = null
  }

  /**
   * Each row links one dependent object to an owner. Each side has a kind string and an id, and
   * owner_subobject_id points inside the owner.
   */
  class OneRelation() {
    @JvmField
    var dependent_kind: String? = null
    @JvmField
    var owner_kind: String? = null
    @JvmField
    var dependent_id: Long = 0
    @JvmField
    var owner_id: Long = 0
    @JvmField
    var owner_subobject_id: Long = 0
  }

  /**
   * available_updates defaults to an empty array, so an extension with no listed updates gives
   * zero entries instead of null.
   */
  class OneExtension() {
    @JvmField
    var id: Long = 0
    @JvmField
    var state_number: Long = 0
    @JvmField
    var name: String? = null
    @JvmField
    var version: String? = null
    @JvmField
    var schema_id: Long = 0
    @JvmField
    var schema_name: String? = null
    @JvmField
    var available_updates: Array<String> = emptyArray()
  }

  /**
   * Keeps lc_collate and lc_ctype as separate strings and exposes owner through OwnerHolder.
   */
  class OneCollation() : OwnerHolder {
    override val ownerName: String?
      get() = owner
    @JvmField
    var id: Long = 0
    @JvmField
    var state_number: Long = 0
    @JvmField
    var name: String? = null
    @JvmField
    var lc_collate: String? = null
    @JvmField
    var lc_ctype: String? = null
    @JvmField
    var owner: String? = null
  }

  /**
   * handler and validator each come with their schema name as a separate field. options defaults
   * to an empty array.
   */
  class OneForeignDataWrapper() : OwnerHolder {
    override val ownerName: String?
      get() = owner
    @JvmField
    var id: Long = 0
    @JvmField
    var state_number: Long = 0
    @JvmField
    var name: String? = null
    @JvmField
    var handler: String? = null
    @JvmField
    var handler_schema: String? = null
    @JvmField
    var validator: String? = null
    @JvmField
    var validator_schema: String? = null
    @JvmField
    var options: Array<String> = emptyArray()
    @JvmField
    var owner: String? = null
  }

  /**
   * fdw_id holds the id of the foreign data wrapper row this server belongs to. options defaults
   * to empty rather than null.
   */
  class OneForeignServer() : OwnerHolder {
    override val ownerName: String?
      get() = owner
    @JvmField
    var id: Long = 0
    @JvmField
    var fdw_id: Long = 0
    @JvmField
    var state_number: Long = 0
    @JvmField
    var name: String? = null
    @JvmField
    var type: String? = null
    @JvmField
    var version: String? = null
    @JvmField
    var options: Array<String> = emptyArray()
    @JvmField
    var owner: String? = null
  }

  /**
   * user and server are names, not ids. options defaults to an empty array.
   */
  class OneUserMapping() {
    @JvmField
    var id: Long = 0
    @JvmField
    var user: String? = null
    @JvmField
    var server: String? = null
    @JvmField
    var options: Array<String> = emptyArray()
  }

  /**
   * table_options defaults to an empty array. table_server names the server as a string.
   */
  class OneForeignTable() : OwnerHolder {
    override val ownerName: String?
      get() = owner
    @JvmField
    var table_id: Long = 0
    @JvmField
    var table_server: String? = null
    @JvmField
    var table_options: Array<String> = emptyArray()
    @JvmField
    var owner: String? = null
  }

  /**
   * sort_family_id is nullable but starts at Long.MIN_VALUE, while class_id starts at null. The
   * two therefore differ when unset. op_sig and sort_family default to empty strings, not null.
   */
  class OneAmOp() {
    @JvmField
    var id: Long = Long.MIN_VALUE
    @JvmField
    var strategy: Int = 0
    @JvmField
    var op_id: Long = Long.MIN_VALUE
    @JvmField
    var op_sig: String = ""
    @JvmField
    var sort_family_id: Long? = Long.MIN_VALUE
    @JvmField
    var sort_family: String = ""
    @JvmField
    var family_id: Long = Long.MIN_VALUE
    @JvmField
    var class_id: Long? = null
  }

  /**
   * Has the same id, family_id and class_id defaults as OneAmOp. proc_sig, left_type and
   * right_type start as empty strings.
   */
  class OneAmProc() {
    @JvmField
    var id: Long = Long.MIN_VALUE
    @JvmField
    var num: Int = 0
    @JvmField
    var proc_id: Long = Long.MIN_VALUE
    @JvmField
    var proc_sig: String = ""
    @JvmField
    var left_type: String = ""
    @JvmField
    var right_type: String = ""
    @JvmField
    var family_id: Long = Long.MIN_VALUE
    @JvmField
    var class_id: Long? = null
  }

  /**
   * family_id and access_method_id start at Long.MIN_VALUE, and family starts as an empty string.
   * is_default is false unless set.
   */
  class OneOperatorClass() : OwnerHolder {
    override val ownerName: String?
      get() = owner
    @JvmField
    var id: Long = 0
    @JvmField
    var state_number: Long = 0
    @JvmField
    var name: String? = null
    @JvmField
    var in_type: String? = null
    @JvmField
    var key_type: String? = null
    @JvmField
    var is_default: Boolean = false
    @JvmField
    var family_id: Long = Long.MIN_VALUE
    @JvmField
    var family: String = ""
    @JvmField
    var access_method_id: Long = Long.MIN_VALUE
    @JvmField
    var owner: String? = null
  }

  /**
   * access_method_id starts at Long.MIN_VALUE, so a family that never receives one keeps that
   * value.
   */
  class OneOperatorFamily() : OwnerHolder {
    override val ownerName: String?
      get() = owner
    @JvmField
    var id: Long = 0
    @JvmField
    var state_number: Long = 0
    @JvmField
    var name: String? = null
    @JvmField
    var access_method_id: Long = Long.MIN_VALUE
    @JvmField
    var owner: String? = null
  }

  /**
   * Filled by processRoleGrants, whose column aliases match these field names. id and role_id stay
   * Long.MIN_VALUE if a column is not set.
   */
  class OneRoleGrant() {
    @JvmField
    var id: Long = Long.MIN_VALUE
    @JvmField
    var role_id: Long = Long.MIN_VALUE
    @JvmField
    var admin_option = false
  }
}
