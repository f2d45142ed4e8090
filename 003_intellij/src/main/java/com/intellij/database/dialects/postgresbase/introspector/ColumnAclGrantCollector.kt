/*
 * Turns per-column ACL rows into grants by buffering the rows of one object and handing the whole
 * buffer to the retriever when a row for another object arrives.
 */
package com.intellij.database.dialects.postgresbase.introspector

import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant

private class ColumnAclGrantCollector(
  private val retriever: PgIntrospectorBase.SchemaRetriever,
  private val newGrants: MutableList<PgObjectGrant>,
  private val columns: ArrayList<PgBaseIntroQueries.AttrAcl>
) : Function1<PgBaseIntroQueries.AttrAcl, Unit> {

  override operator fun invoke(acl: PgBaseIntroQueries.AttrAcl) {
    // Drops this object's sub-grants whose every sub index equals this row's column position.
    newGrants.removeIf { grant: PgObjectGrant -> grant.objectId == acl.object_id && grant.isSub && grant.subsStream.allMatch { n: Int -> n == acl.attr_position.toInt() } }
    // column ACLs are buffered per object and flushed into grants when the object changes
    val first = columns.firstOrNull()
    // For rows of objects 5, 5 and 7, the third call passes both object-5 rows on.
    if (first == null || (first.object_id != acl.object_id)) {
      retriever.toGrants(columns, newGrants)
      columns.clear()
    }
    columns.add(acl)
  }
}
