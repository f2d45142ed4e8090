/*
 * Supplies the single shared Mongo naming service, built with a letters-and-underscore character
 * pattern and mixed casing; the Provider returns it whatever model or database is passed.
 */
package com.intellij.database.dialects.mongo.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractNamingService
import com.intellij.database.model.CasingProvider
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.NamingService
import com.intellij.database.util.DbImplUtil

object MongoNamingService
  : AbstractNamingService(Dbms.MONGO, "[\\p{IsAlphabetic}_]".toPattern(), CasingProvider.MIXED_CASING) {
  class Provider : NamingService.Provider {
    override fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService = MongoNamingService
  }

  // Ignores the open and close quote characters and decorates the name as a plain string literal
  // for this dbms.
  override fun enquote(name: String, op: Char, cl: Char): String = DbImplUtil.StringLiteralDecorator.PLAIN.decorate(name, dbms)
}
