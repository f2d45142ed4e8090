package com.intellij.database.dialects.postgresbase.model

import com.intellij.database.model.ModelHelper

/** The model helper of the PostgreSQL family (PostgreSQL, Greenplum, Redshift); the engines' helpers add to it. */
abstract class PgBaseModelHelper : ModelHelper()
