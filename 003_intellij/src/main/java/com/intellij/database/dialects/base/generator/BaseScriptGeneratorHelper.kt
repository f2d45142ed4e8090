package com.intellij.database.dialects.base.generator

import com.intellij.database.Dbms
import com.intellij.database.DbmsExtension
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.base.generator.producers.CreateConstraint
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.CreateUnknown
import com.intellij.database.dialects.base.generator.producers.DropColumn
import com.intellij.database.dialects.base.generator.producers.DropConstraint
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.DropTable
import com.intellij.database.model.DasColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.model.basic.BasicKey
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptingOption
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.script.generator.ScriptingTask

/**
 * An engine's script generator: which producer writes the statements of each element, and what the engine's
 * statements can say. The base knows tables and their columns; an engine adds the producers of its own objects.
 */
open class BaseScriptGeneratorHelper(val dbms: Dbms) {
  /** The kinds whose create statements can say `if not exists`. */
  open val supportsCreateIfNotExists: Set<ObjectKind> = emptySet()

  /** The word for a table in statements. */
  open fun getTableTerm(table: BasicLikeTable?): String = "table"

  /**
   * Tables are checked first. A column needs both the DasColumn type and the COLUMN kind; other
   * DasColumn kinds fall through to the later branches.
   */
  open fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when {
    element is BasicTable -> CreateTable(context, element)
    element is DasColumn && element.kind == ObjectKind.COLUMN -> CreateLikeColumn(context, element)
    element.kind in CONSTRAINTS -> CreateConstraint(context, element)
    else -> CreateUnknown(context, element)
  }

  /**
   * The entry point the generator calls. Engines override createAlterProducerImpl instead.
   */
  fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    createAlterProducerImpl(context, elements)

  /**
   * Only a column of kind COLUMN gets AlterTableColumn. Any other element gets the base producer,
   * which handles only rename, comment and recreation.
   */
  open fun createAlterProducerImpl(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    if (elements.sourceElement is DasColumn && elements.sourceElement.kind == ObjectKind.COLUMN) AlterTableColumn(context, elements)
    else AlterProducer(context, elements)

  open fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> = when {
    element is BasicTable -> DropTable(context, element)
    // Picked by kind alone, unlike createProducer, which also needs a DasColumn.
    element.kind == ObjectKind.COLUMN -> DropColumn(context, element)
    element.kind in CONSTRAINTS -> DropConstraint(context, element)
    else -> DropProducer(context, element)
  }

  /** The options a task of the category can take; null when the engine has no script of it. */
  open fun availableOptions(task: ScriptingTask): Set<ScriptingOption<*>>? = when (task.category) {
    // Options apply per category. A task's option outside this set keeps its default in
    // ScriptingOptions.
    ScriptCategory.CREATE -> setOf(ScriptingOptionStatic.IF_NOT_EXISTS, ScriptingOptionStatic.CODE_STYLE)
    ScriptCategory.DROP -> setOf(ScriptingOptionStatic.IF_EXISTS, ScriptingOptionStatic.CASCADE, ScriptingOptionStatic.CODE_STYLE)
    ScriptCategory.ALTER -> setOf(ScriptingOptionStatic.CODE_STYLE)
    // The base engine writes no truncate script.
    ScriptCategory.TRUNCATE -> null
  }

  /** Whether the index of a key is created by its own statement, not by the key. */
  open fun isIndexExplicitFor(context: ScriptingContext, index: BasicIndex?, key: BasicKey): Boolean =
    index != null && useName(index, context)

  companion object {
    // The kinds that get constraint producers, for both create and drop.
    private val CONSTRAINTS = setOf(ObjectKind.KEY, ObjectKind.CHECK, ObjectKind.FOREIGN_KEY)

    // Each engine registers its helper under this extension name.
    @JvmField
    val EP: DbmsExtension<BaseScriptGeneratorHelper> = DbmsExtension("com.intellij.database.scriptGeneratorHelper")
  }
}
