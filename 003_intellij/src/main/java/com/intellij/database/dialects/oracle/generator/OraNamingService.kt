/*
 * Gives the Oracle dialect its naming service, which is the base naming service built with two
 * character-class patterns and upper-case casing.
 */
package com.intellij.database.dialects.oracle.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractNamingService
import com.intellij.database.model.CasingProvider
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.NamingService

object OraNamingService : AbstractNamingService(Dbms.ORACLE, pattern("\\p{IsUpper}"), pattern("\\p{IsAlphabetic}"), CasingProvider.UPPER_CASING) {
  class Provider : NamingService.Provider {
    /**
     * Every call returns the same singleton, whatever model and database are passed, including
     * null.
     */
    override fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService {
      return OraNamingService
    }
  }
}
