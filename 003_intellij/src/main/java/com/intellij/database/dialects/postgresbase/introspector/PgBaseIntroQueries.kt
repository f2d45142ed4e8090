package com.intellij.database.dialects.postgresbase.introspector

import com.intellij.database.dialects.postgresbase.model.PgBaseDatabase
import com.intellij.database.dialects.postgresbase.model.PgBaseSchema
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.remote.jdba.sql.Scriptum

/**
 * The catalog queries of the PostgreSQL family: the named ones of the engine's scriptum, and those written here for
 * the ACLs of objects and columns (PostgreSQL's catalog; an engine whose catalog differs overrides them).
 */
abstract class PgBaseIntroQueries(scriptum: Scriptum) {
  /** A row that names the owner role of its object. */
  interface OwnerHolder {
    val ownerName: String?
  }

  /** The ACL of an object: its id and its items, such as {@code reader=r/owner}. */
  class OneAcl {
    /**
     * The field names match the column aliases of the queries below (object_id, acl).
     */
    @JvmField
    var object_id: Long = 0
    @JvmField
    var acl: Array<String>? = null
  }

  /** The ACL of a column: its table's id, its position and its items. */
  class AttrAcl {
    @JvmField
    var object_id: Long = 0
    @JvmField
    var attr_position: Short = 0
    @JvmField
    var acl: Array<String>? = null
  }

  /** Runs the query, which takes no parameters, and hands each row to the action. */
  fun <T> processList(transaction: DBTransaction, rowClass: Class<T>, query: String, action: (T) -> Unit) {
    // The query is run with no parameters, so it must contain no ? placeholder.
    transaction.processList(rowClass, query, emptyArray(), null, null, action)
  }

  /** The ACLs of the schema's relations, routines and types; with a transaction id, only those changed since it. */
  open fun processObjectAcls(transaction: DBTransaction, sc: PgBaseSchema, tx: Long?, action: (OneAcl) -> Unit) {
    // Each of the three parts takes the schema id and then, only when tx is given, the transaction
    // id from since().
    val query = """select T.oid as object_id, T.relacl::text[] as acl from pg_catalog.pg_class T where T.relnamespace = ?::oid${since(tx)}
          union all
          select T.oid, T.proacl::text[] from pg_catalog.pg_proc T where T.pronamespace = ?::oid${since(tx)}
          union all
          select T.oid, T.typacl::text[] from pg_catalog.pg_type T where T.typnamespace = ?::oid${since(tx)}"""
    // listOfNotNull drops tx when it is null. That keeps 3 parameters without tx and 6 with it, in
    // the order of the placeholders.
    val parameters = listOfNotNull(sc.objectId, tx, sc.objectId, tx, sc.objectId, tx).toTypedArray()
    transaction.processList(OneAcl::class.java, query, parameters, null, null, action)
  }

  /** The ACLs of the database's schemas and languages. */
  open fun processObjectAcls(transaction: DBTransaction, db: PgBaseDatabase, tx: Long?, action: (OneAcl) -> Unit) {
    // "where true" lets since() append its " and ..." condition without a special case.
    val query = """select T.oid as object_id, T.nspacl::text[] as acl from pg_catalog.pg_namespace T where true${since(tx)}
          union all
          select T.oid, T.lanacl::text[] from pg_catalog.pg_language T where true${since(tx)}"""
    // 0 parameters without tx, 2 with it: one per part.
    transaction.processList(OneAcl::class.java, query, listOfNotNull(tx, tx).toTypedArray(), null, null, action)
  }

  /** The ACLs of the columns of the schema's relations, by relation and column position. */
  open fun processColumnAcls(transaction: DBTransaction, sc: PgBaseSchema, tx: Long?, action: (AttrAcl) -> Unit) {
    // attnum > 0 leaves out system columns, and only columns with an ACL of their own are read.
    // Rows come grouped by relation, then by position.
    val query = """select T.oid as object_id, A.attnum as attr_position, A.attacl::text[] as acl
        from pg_catalog.pg_attribute A join pg_catalog.pg_class T on T.oid = A.attrelid
        where T.relnamespace = ?::oid and A.attnum > 0 and A.attacl is not null
        order by object_id, attr_position"""
    transaction.processList(AttrAcl::class.java, query, arrayOf(sc.objectId), null, null, action)
  }

  /** The condition that keeps the rows changed since the transaction, when one is given. */
  protected fun since(tx: Long?): String =
    if (tx == null) "" else " and pg_catalog.age(T.xmin) <= pg_catalog.age(pg_catalog.xidin(pg_catalog.int8out(?)))"
}
