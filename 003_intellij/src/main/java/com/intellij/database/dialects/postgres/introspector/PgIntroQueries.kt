package com.intellij.database.dialects.postgres.introspector

import com.intellij.database.dialects.postgresgreenplumbase.introspector.PgGPlumBaseIntroQueries
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoot
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.remote.jdba.sql.Scriptum

/** The catalog queries of PostgreSQL: the named ones of the PostgreSQL scriptum, and the ACLs of the server's objects. */
class PgIntroQueries(scriptum: Scriptum = Scriptum.load(PgIntroQueries::class.java, "PgIntroQueries.sql")) : PgGPlumBaseIntroQueries(scriptum) {
  /** The ACLs of the databases and tablespaces. */
  override fun processObjectAcls(transaction: DBTransaction, root: PgGPlumBaseRoot, tx: Long?, action: (OneAcl) -> Unit) {
    // since(tx) is spliced into both selects, so when tx is set the query holds one parameter per
    // select.
    val query = """select T.oid as object_id, T.datacl::text[] as acl from pg_catalog.pg_database T where true${since(tx)}
          union all
          select T.oid, T.spcacl::text[] from pg_catalog.pg_tablespace T where true${since(tx)}"""
    // listOfNotNull passes tx twice to match, or nothing when tx is null.
    transaction.processList(OneAcl::class.java, query, listOfNotNull(tx, tx).toTypedArray(), null, null, action)
  }
}
