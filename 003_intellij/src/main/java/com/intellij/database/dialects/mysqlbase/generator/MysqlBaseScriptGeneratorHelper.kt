/*
 * Picks the producers that write MySQL and MariaDB scripts. Table columns get their own create and
 * alter producers and routines their own alter producer, while every other element goes to the
 * base helper's choice. The Dbms given to the constructor is passed to the base unchanged, so one
 * class serves whichever of the two servers it is made for. It also names the object kinds that
 * may be created with `if not exists`.
 */
package com.intellij.database.dialects.mysqlbase.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.BaseScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.mysqlbase.generator.producers.MysqlBaseAlterRoutine
import com.intellij.database.dialects.mysqlbase.generator.producers.MysqlBaseAlterTableColumn
import com.intellij.database.dialects.mysqlbase.generator.producers.MysqlBaseCreateTableColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoutine
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement

/** The script generator of MySQL and MariaDB: columns and routines have producers of their own. */
class MysqlBaseScriptGeneratorHelper(dbms: Dbms) : BaseScriptGeneratorHelper(dbms) {
  /**
   * Only schemas and tables are named here as kinds that may take `if not exists`.
   */
  override val supportsCreateIfNotExists: Set<ObjectKind> = setOf(ObjectKind.SCHEMA, ObjectKind.TABLE)

  /**
   * The choice goes by the element's runtime type; a MysqlBaseTableColumn gets the producer that
   * writes MySQL's own column specification.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is MysqlBaseTableColumn -> MysqlBaseCreateTableColumn(context, element)
    else -> super.createProducer(context, element)
  }

  /**
   * The choice goes by the alteration's source element, and `cast` narrows the alteration's type
   * to the matched element type so the typed producer accepts it.
   */
  override fun createAlterProducerImpl(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    when (val element = elements.sourceElement) {
      is MysqlBaseTableColumn -> MysqlBaseAlterTableColumn(context, elements.cast(element))
      is MysqlBaseRoutine -> MysqlBaseAlterRoutine(context, elements.cast(element))
      else -> super.createAlterProducerImpl(context, elements)
    }
}
