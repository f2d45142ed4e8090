package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.Dbms
import com.intellij.database.dialects.postgresbase.introspector.PgBaseIntroQueries
import com.intellij.database.dialects.postgresbase.introspector.PgIntrospectorBase
import com.intellij.database.dialects.postgresgreenplumbase.introspector.PgGPlumBaseIntroQueries.OneIndex
import com.intellij.database.dialects.postgresgreenplumbase.introspector.PgGPlumBaseIntroQueries.OneIndexColumn
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseIndex
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoot
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSchema
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRoleGrant
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicArrangedElement
import com.intellij.database.model.basic.BasicIdentifiedElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.families.ModNamingIdentifyingFamily
import com.intellij.database.script.SimpleCompositeText
import com.intellij.database.script.CompositeText
import kotlin.jvm.internal.Ref

/** The introspector of PostgreSQL and Greenplum: roles, tablespaces and ACLs of the server, indices and sources of schemas. */
open class PgGPlumIntrospectorBase(dbms: Dbms, model: BasicModModel, override val queries: PgGPlumBaseIntroQueries) :
  PgIntrospectorBase(dbms, model) {

  /** Gives the role of the id the grants collected for it, and empties the list for the next role. */
  fun applyRoleGrants(root: PgGPlumBaseRoot, roleId: Long, grants: MutableList<*>) {
    // Long.MIN_VALUE marks that no role has been read yet, so the first call applies nothing and
    // only clears the list.
    if (roleId != Long.MIN_VALUE) {
      // A role id the root does not have loses its grants without notice; entries that are not
      // PgRoleGrant are dropped by the filter.
      root.roles.getByObjectId(roleId)?.setRoleGrants(grants.filterIsInstance<PgRoleGrant>())
    }
    // Cleared even when nothing was applied, so the grants of one role never carry into the next.
    grants.clear()
  }

  /** Reads the memberships of the roles into the roles of the root. */
  fun retrieveRoleGrants(tran: DBTransaction, root: PgGPlumBaseRoot) {
    // The id starts at Long.MIN_VALUE, the no-role mark applyRoleGrants skips; the list starts
    // empty.
    RetrieveRoleGrantsFunction(this, tran, Ref.LongRef().apply { element = Long.MIN_VALUE }, ArrayList<PgRoleGrant>())(root)
  }

  /** Reads the tablespaces into the root, dropping those the server no longer has. */
  fun retrieveTablespaces(tran: DBTransaction, root: PgGPlumBaseRoot) {
    RetrieveTablespacesModifier<PgGPlumBaseRoot>(tran.run(queries.retrieveTablespaces)).perform(root)
  }

  /** Reads the ACLs of the server's databases and tablespaces into the root's grants. */
  fun retrieveAcls(tran: DBTransaction, root: PgGPlumBaseRoot) {
    AclGrantLoader(this, tran)(root)
  }

  /** Reads the content of one schema of PostgreSQL or Greenplum. */
  open inner class PgGPlumBaseSchemaRetriever(transaction: DBTransaction, override val schema: PgGPlumBaseSchema) :
    SchemaRetriever(transaction, schema) {

    /** The table ('r', 'p') or materialized view ('m') of the schema with the id, or null. */
    fun getTableOrView(schema: PgGPlumBaseSchema, kind: Char, id: Long): BasicModElement? {
      val objectKind = when (kind) {
        'r', 'p' -> ObjectKind.TABLE
        'm' -> ObjectKind.MAT_VIEW
        else -> return null
      }
      // The element is matched by object id, not by name; a missing family or an unknown id gives
      // null.
      return schema.familyOf(objectKind)?.jbi()?.find { it is BasicIdentifiedElement && it.objectId == id }
    }

    /** The index of the row in the table or view: renewed by its id and name. */
    fun createIndex(tableOrView: BasicModElement, ind: OneIndex): PgGPlumBaseIndex? {
      // Null when the element has no index family of this type; the row is then ignored.
      val indices = tableOrView.familyOf(ObjectKind.INDEX) as? ModNamingIdentifyingFamily<*> ?: return null
      // A row without an index name makes no index, and neither does an element that is not a
      // PgGPlumBaseIndex.
      return indices.renew(ind.index_id, ind.index_name ?: return null) as? PgGPlumBaseIndex
    }

    /**
     * Gives the index its columns, in the order of the rows: the name of the table's column at each position, or the
     * expression of an expression; the columns out of the key are the included ones, those of option 1 descending.
     */
    fun applyIndexColumns(index: PgGPlumBaseIndex, columns: List<OneIndexColumn>) {
      val table = index.parent
      val names = ArrayList<String>()
      val included = ArrayList<String>()
      val reverse = LinkedHashSet<String>()
      for (c in columns) {
        // Columns are matched by position in the table; with no column there, the row's expression
        // stands in, and with neither the row is skipped.
        val column = table?.familyOf(ObjectKind.COLUMN)?.jbi()?.find { it is BasicArrangedElement && it.position == c.column_position }
        val name = column?.name ?: c.expression ?: continue
        if (c.in_key) names += name else included += name
        // The set keeps each descending name once, in row order, whether it is a key or an
        // included column.
        if (c.column_options and 1 != 0) reverse += name
      }
      index.setColNames(names)
      index.setIncludedColNames(included)
      index.setReverseColNames(reverse)
    }

    fun retrieveIndices() {
      // Indices are loaded before their columns, since the columns are applied to the index
      // elements the first loader renews.
      IndicesLoader(this@PgGPlumIntrospectorBase, this)(schema)
      IndexColumnsLoader(this@PgGPlumIntrospectorBase, this)(schema)
    }

    override fun retrieveAcls() {
      // Without a root there is nowhere to keep grants, so the schema's ACLs are left unread.
      val root = schema.database?.parent as? PgGPlumBaseRoot ?: return
      val newGrants = ArrayList<PossibleGrant>()
      // Ids of the objects read here; only their old grants are replaced.
      val objects = HashSet<Long>()
      val lexer = sqlHelper.createLexer()
      queries.processObjectAcls(transaction, schema, null) { acl ->
        objects += acl.object_id
        // An item that does not parse adds no grant. A null acl adds none either, but its object
        // still counts as read, so its old grants go.
        acl.acl?.forEach { parseAclItem(lexer, namingService(), it)?.toGrants(acl.object_id, newGrants) }
      }
      val columns = ArrayList<PgBaseIntroQueries.AttrAcl>()
      // Column ACLs are gathered first and turned into grants in one go.
      queries.processColumnAcls(transaction, schema, null) { columns += it }
      toGrants(columns, newGrants)
      // Grants of objects with no ACL row in this schema survive, as the filter removes only the
      // ids seen above.
      root.grants = root.grants.filter { it.objectId !in objects }.with(newGrants)
    }

    override fun retrieveFunSources() {
      // prokind 'f' and 'p' keep functions and procedures; aggregates and window functions get no
      // source here.
      retrieveSources(ObjectKind.ROUTINE, "select p.oid, pg_catalog.pg_get_functiondef(p.oid) from pg_catalog.pg_proc p where p.pronamespace = ?::oid and p.prokind in ('f', 'p')")
    }

    override fun retrieveViewSources() {
      // relkind 'v' keeps plain views only; materialized views get no source here.
      retrieveSources(ObjectKind.VIEW, "select c.oid, pg_catalog.pg_get_viewdef(c.oid) from pg_catalog.pg_class c where c.relnamespace = ?::oid and c.relkind = 'v'")
    }

    /** Gives each object of the kind of the schema the source the query reads for its id. */
    private fun retrieveSources(kind: ObjectKind, query: String) {
      // A schema without a family of the kind reads nothing.
      val family = schema.familyOf(kind) ?: return
      transaction.connection.prepareStatement(query).use { statement ->
        statement.setLong(1, schema.objectId)
        statement.executeQuery().use { rs ->
          while (rs.next()) {
            val id = rs.getLong(1)
            // Rows whose id is not in the model, or whose element takes no source, are skipped;
            // each row scans the family for its id.
            val e = family.jbi().find { it is BasicIdentifiedElement && it.objectId == id } as? BasicModSourceAware ?: continue
            e.setSourceText(SimpleCompositeText(rs.getString(2), CompositeText.Kind.ORIGINAL_TEXT))
          }
        }
      }
    }
  }
}
