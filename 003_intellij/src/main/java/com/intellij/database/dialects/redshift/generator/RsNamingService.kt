/*
 * Supplies the Redshift naming rules as a singleton built on AbstractNamingService with lower
 * casing. Its isPure needs the whole name, not just part of it, to match plainNamePattern, and
 * Provider hands back that same singleton for any model or database.
 */
package com.intellij.database.dialects.redshift.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractNamingService
import com.intellij.database.model.CasingProvider
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.NamingService

object RsNamingService : AbstractNamingService(
  Dbms.REDSHIFT,
pattern("&&[^\\p{IsUpper}]"), pattern(""),
CasingProvider.LOWER_CASING) {
  override fun isPure(name: String) = plainNamePattern.toRegex().matches(name)

  class Provider : NamingService.Provider {
    override fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService = RsNamingService
  }
}
