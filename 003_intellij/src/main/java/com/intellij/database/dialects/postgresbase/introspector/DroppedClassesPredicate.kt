/*
 * Matches grants whose object id is missing from the given set of existing ids.
 */
package com.intellij.database.dialects.postgresbase.introspector

import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant

import gnu.trove.TLongHashSet

import java.util.function.Predicate

private class DroppedClassesPredicate<T>(private val existentIds: TLongHashSet) : Predicate<PgObjectGrant> {

  override fun test(grant: PgObjectGrant) = !existentIds.contains(grant.objectId)
}
