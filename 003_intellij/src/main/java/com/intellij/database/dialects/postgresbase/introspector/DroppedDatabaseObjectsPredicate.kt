/*
 * Matches grants whose object id is not in the given set, so grants of objects outside it test
 * true.
 */
package com.intellij.database.dialects.postgresbase.introspector

import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant

import java.util.function.Predicate

private class DroppedDatabaseObjectsPredicate<T>(private val ids: Set<Long>) : Predicate<PgObjectGrant> {

  override fun test(grant: PgObjectGrant): Boolean = !ids.contains(grant.objectId)
}
