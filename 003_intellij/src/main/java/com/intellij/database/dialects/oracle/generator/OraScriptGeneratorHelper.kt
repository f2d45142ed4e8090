/*
 * A single Oracle-bound object that decides which producer writes each element. Tables get
 * OraCreateTable when created, and materialized views and users get their own alter producers.
 * Every other element falls back to the base helper's choice. Being an object, one instance serves
 * every Oracle script.
 */
package com.intellij.database.dialects.oracle.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.BaseScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.oracle.generator.producers.OraAlterMatView
import com.intellij.database.dialects.oracle.generator.producers.OraAlterUser
import com.intellij.database.dialects.oracle.generator.producers.OraCreateTable
import com.intellij.database.dialects.oracle.model.OraMatView
import com.intellij.database.dialects.oracle.model.OraTable
import com.intellij.database.dialects.oracle.model.OraUser
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicElement

/** Oracle's script generator: its tables, materialized views and users have producers of their own. */
object OraScriptGeneratorHelper : BaseScriptGeneratorHelper(Dbms.ORACLE) {
  /**
   * Only tables are singled out for create. Materialized views and users are created by the base
   * producers and get Oracle producers only when altered.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is OraTable -> OraCreateTable(context, element)
    else -> super.createProducer(context, element)
  }

  /**
   * The choice goes by the alteration's source element. `cast` narrows the alteration's type so
   * OraAlterMatView and OraAlterUser receive it typed.
   */
  override fun createAlterProducerImpl(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    when (val element = elements.sourceElement) {
      is OraMatView -> OraAlterMatView(context, elements.cast(element))
      is OraUser -> OraAlterUser(context, elements.cast(element))
      else -> super.createAlterProducerImpl(context, elements)
    }
}
