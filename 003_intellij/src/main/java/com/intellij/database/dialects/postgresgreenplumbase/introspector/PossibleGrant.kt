package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant

/** A grant read from an ACL of the server, before it joins the grants of the model. */
typealias PossibleGrant = PgObjectGrant
