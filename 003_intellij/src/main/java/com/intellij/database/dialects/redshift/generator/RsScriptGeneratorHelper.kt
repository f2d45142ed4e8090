/*
 * Specializes the shared PostgreSQL-family helper for Redshift by swapping in a dedicated producer
 * when the element to drop is an external table. All other drops, and every other decision, come
 * from the parent helper.
 */
package com.intellij.database.dialects.redshift.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.postgresgreenplumbase.generator.PgGPlumBaseScriptGeneratorHelper
import com.intellij.database.dialects.redshift.generator.producers.RsDropExternalTable
import com.intellij.database.dialects.redshift.model.RsExternalTable
import com.intellij.database.model.basic.BasicElement

/** Redshift's script generator: its external tables are dropped by their schema's name. */
object RsScriptGeneratorHelper : PgGPlumBaseScriptGeneratorHelper(Dbms.REDSHIFT) {
  /**
   * The type check runs first, so an external table never reaches the parent's drop producer.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> = when (element) {
    is RsExternalTable -> RsDropExternalTable(context, element)
    else -> super.createDropProducer(context, element)
  }
}
