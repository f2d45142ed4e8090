/*
 * Hive naming rules: lowercase casing, with backtick and double quote both accepted as quote
 * characters. The Provider always returns this singleton, whatever model or database it is given.
 */
package com.intellij.database.dialects.hive.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractNamingService
import com.intellij.database.model.CasingProvider
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.NamingService

object HiveNamingService : AbstractNamingService(
  Dbms.HIVE,
  pattern("[a-z]"),
  pattern("[a-zA-Z]"),
  CasingProvider.LOWER_CASING
) {

  override fun getOpeningQuotes(): String = "`\""
  override fun getClosingQuotes(): String = "`\""

  /**
   * matches requires the whole name to fit the plain pattern, not only a prefix.
   */
  override fun isPure(name: String): Boolean = name matches plainNamePattern.toRegex()

  class Provider : NamingService.Provider {
    override fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService = HiveNamingService
  }
}
