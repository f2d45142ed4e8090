/*
 * Gives MySQL-family script generation one shared naming service, configured with the MySQL
 * dialect, an identifier pattern, lower casing and two quote characters, while the nested provider
 * returns that same object.
 */
package com.intellij.database.dialects.mysqlbase.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.AbstractNamingService
import com.intellij.database.model.CasingProvider
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.NamingService
import java.util.regex.Pattern

/**
 * The pattern takes letters, digits, underscore, dollar and code points 0x80–0x1F64F, but the
 * lookahead rejects a leading digit: "t1" matches, "1t" does not.
 */
object MysqlBaseNamingService : AbstractNamingService(Dbms.MYSQL, Pattern.compile("(?!\\d)[\\p{IsAlphabetic}\\x{80}-\\x{01F64F}\\d_$]+"), CasingProvider.LOWER_CASING) {
  /**
   * Backtick and double quote sit in the same order here and in the closing string.
   */
  override fun getOpeningQuotes(): String = "`\""
  override fun getClosingQuotes(): String = "`\""

  class Provider : NamingService.Provider {
    /**
     * Both arguments are ignored, null or not.
     */
    override fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService {
      return MysqlBaseNamingService
    }
  }
}
