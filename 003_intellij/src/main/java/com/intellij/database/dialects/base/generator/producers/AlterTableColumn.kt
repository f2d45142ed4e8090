/*
 * Writes the statements that change one column of a table. The constructor flags changes of the
 * column's type, nullability, default and auto-increment, and of its position only where the
 * engine can move columns. produceFlag writes an `alter column` statement for each of the first
 * three and a `rename column` statement for the name. It hands every other flag to AlterProducer.
 * getPrevColumn finds the column placed just before a given one.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.property
import com.intellij.database.model.DasColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicArrangedElement
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModArrangedElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModTypedElement
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability

/** Writes the changes of a column of a table: its name, type, nullability and default, and its position where the engine can move it. */
open class AlterTableColumn<T : BasicElement>(context: ScriptingContext, elements: ElementAlteration<out T>) :
  AlterProducer<T>(context, elements) {
  /** The flag of a change of the column's counting by itself. */
  val autoIncFlag: BasicMetaProperty<*> = AUTO_INC

  /**
   * These flags follow the NAME flag added by the super constructor, and produceAlter writes
   * statements in flag order, so a rename always comes before the type, nullability and default
   * changes.
   */
  init {
    computeFlag(BasicModTypedElement.DATA_TYPE)
    computeFlag(BasicModTypedElement.NOT_NULL)
    computeFlag(BasicModTypedElement.DEFAULT_EXPRESSION)
    computeFlag(autoIncFlag)
    if (canAlterOrder().get(null)) computeFlag(BasicModArrangedElement.POSITION)
  }

  /** Whether the engine can move a column among the others. */
  open fun canAlterOrder(): VersionedCapability<Boolean> = UNSUPPORTED

  fun alterTable(coding: ScriptingContext.NewCodingAdapter) {
    // Writes the head of an alter of the column's table, e.g. `alter table sales.orders` with the
    // base table term.
    coding + "alter" + term(parentOf(to)) + fqName(parentOf(to))
  }

  fun alterColumn(coding: ScriptingContext.NewCodingAdapter) {
    alterTable(coding)
    // Names the column by its target name, since any rename was already written earlier in flag
    // order.
    coding + "alter column" + toNameScr()
  }

  override fun produceRename() {
    newCoding {
      // Gives both the old and the new name, e.g. `alter table sales.orders rename column qty to
      // amount`.
      alterTable(this)
      +"rename column" + fromNameScr() + "to" + toNameScr()
    }
  }

  override fun produceFlag(id: BasicMetaProperty<*>, produced: MutableSet<BasicMetaProperty<*>>) {
    when (id.name) {
      BasicModTypedElement.DATA_TYPE.name -> newCoding {
        alterColumn(this)
        +"type" + script((to as DasColumn).dataType)
      }
      BasicModTypedElement.NOT_NULL.name -> newCoding {
        // A NotNull that is missing on the target counts as false, so it writes `drop not null`.
        alterColumn(this)
        +(if (to.property<Boolean>("NotNull") == true) "set not null" else "drop not null")
      }
      BasicModTypedElement.DEFAULT_EXPRESSION.name -> newCoding {
        alterColumn(this)
        val def = to.property<String>("DefaultExpression")
        // With no default on the target the default is dropped. Otherwise the expression is
        // written as given, e.g. `set default 0`.
        if (def == null) +"drop default" else +"set default" + def
      }
      else -> super.produceFlag(id, produced)
    }
  }

  companion object {
    private val AUTO_INC = BasicMetaProperty.fake("AutoInc")
  }
}

/** The column before the column in its table, by position; null for the first. */
fun getPrevColumn(column: BasicElement): BasicElement? {
  // A column without a position or a parent has no previous column.
  val position = (column as? BasicArrangedElement)?.position ?: return null
  val table = (column as? BasicModElement)?.parent ?: return null
  // Takes the highest position below the column's own, e.g. among positions 1, 2 and 4 the column
  // at 4 gets the one at 2.
  return table.familyOf(ObjectKind.COLUMN)?.toList().orEmpty()
    .filter { it !== column && (it as? BasicArrangedElement)?.position?.let { p -> p < position } == true }
    .maxByOrNull { (it as BasicArrangedElement).position }
}
