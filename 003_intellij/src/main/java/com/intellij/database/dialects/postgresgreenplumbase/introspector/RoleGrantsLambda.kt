package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRoleGrant
import kotlin.jvm.internal.Ref

/** What the reading of role memberships keeps between rows: the role the rows are of, and its grants read so far. */
internal class RoleGrantsLambda(val introspector: PgGPlumIntrospectorBase, val id: Ref.LongRef, val grants: MutableList<PgRoleGrant>)
