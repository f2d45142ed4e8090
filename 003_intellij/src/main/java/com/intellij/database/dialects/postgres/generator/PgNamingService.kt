/*
 * Supplies the PostgreSQL naming service as one shared object, built from the base naming service
 * with two patterns and plain lower-case casing. A nested provider hands out that object.
 */
package com.intellij.database.dialects.postgres.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractNamingService
import com.intellij.database.model.CasingProvider
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.NamingService

object PgNamingService : AbstractNamingService(Dbms.POSTGRES, pattern("&&[^\\p{IsUpper}]"), pattern(""), CasingProvider.PLAIN_LOWER_CASING) {
  class Provider : NamingService.Provider {
    /**
     * Returns the same singleton whatever model or database is passed, including null.
     */
    override fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService = PgNamingService
  }
}
