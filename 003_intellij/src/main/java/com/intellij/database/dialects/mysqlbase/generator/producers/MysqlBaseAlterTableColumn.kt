/*
 * Generates ALTER TABLE statements for a changed table column in the MySQL dialect family.
 * register runs first and handles a target column with auto-increment. If that flag is the only
 * change, the operation is tied to the table's existing children. Otherwise it keeps a
 * MysqlAutoIncHack, which produceAlter later activates and passes to the column-spec producer.
 * produceAlter writes a CHANGE or MODIFY clause with the full column specification and optional
 * position. When only the default changed, it writes an ALTER COLUMN that sets or drops the
 * default.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.EffectType
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScenarioOperations
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.getPrevColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicModArrangedElement
import com.intellij.database.model.basic.BasicModTypedElement
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability

internal open class MysqlBaseAlterTableColumn<T : MysqlBaseTableColumn>(context: ScriptingContext,
                                                                        elements: ElementAlteration<out T>)
  : AlterTableColumn<T>(context, elements) {
  init {
    // Column kind, collation and on-update have no flag of their own, so a difference in any of
    // them marks this fake flag. That pushes produceAlter onto the full modify path.
    flags.add(BasicMetaProperty.fake("other"), element.columnKind != to.columnKind ||
                                               element.collation != to.collation ||
                                               element.onUpdate_2 != to.onUpdate_2)
  }

  /**
   * Stays null unless auto-increment is combined with other changed properties.
   */
  private var hack: MysqlAutoIncHack? = null

  override fun register(generator: BaseAlterGenerator, root: Operation): Operation? {
    val operation = super.register(generator, root)
    if (operation != null) {
      if (flags[autoIncFlag] && to.isAutoInc) {
        // true when nothing but the auto-increment flag has changed
        val iamHack = !foldFlags(false) { a, e ->
          if (a) {
            return@foldFlags a
          }
          return@foldFlags if (e.id == autoIncFlag || !e.v) {
            false
          }
          else {
            true
          }
        }
        if (iamHack) {
          ScenarioOperations.requires(operation, ScenarioOperations.children(EffectType.Existent, to.table))
        }
        else {
          hack = MysqlAutoIncHack(to, generator.creator, root)
        }
      }
    }
    return operation
  }

  override fun canAlterOrder(): VersionedCapability<Boolean> {
    return SUPPORTED
  }

  override fun produceAlter() {
    newCoding {
      hack?.activate(to)
      // The fold becomes true if any set flag other than DEFAULT_EXPRESSION exists. For
      // {default=true, position=true} it is true, so the whole column is restated.
      if (foldFlags(false) { a, e ->
          if (a) {
            return@foldFlags a
          }
          return@foldFlags if (BasicModTypedElement.DEFAULT_EXPRESSION == e.id || !e.v) {
            false
          }
          else {
            true
          }
        }) {
        alterTable(this)

        // CHANGE carries both the old and new names, so it is used for renames. MODIFY keeps the
        // current name.
        if (isAnyRename()) {
          +"change" + name(fromNameScr()) + name(toNameScr())
        }
        else {
          +"modify" + name(fromNameScr())
        }

        // The specification comes from the target's create producer, and only a MySQL column
        // creator receives the auto-increment hack.
        val creator = context.helper.createProducer(context, to) as CreateLikeColumn<*>
        if (creator is MysqlBaseCreateTableColumn) {
          creator.hack = hack
        }
        +creator.makeColumnSpecification()

        if (flags[BasicModArrangedElement.POSITION]) {
          val prevColumn = getPrevColumn(to)
          // With no previous column, the column is placed first.
          prevColumn?.let { +"after" + scr(it) } ?: +"first"
        }
      }
      else {
        // only the default value has changed
        if (flags[BasicModTypedElement.DEFAULT_EXPRESSION]) {
          alterColumn(this)

          val def = to.defaultExpression
          // A null target default produces "drop default". Otherwise the expression is written
          // after "set default".
          if (def == null) {
            +"drop default"
          }
          else {
            +"set default" + def
          }
        }
      }
    }
  }
}
