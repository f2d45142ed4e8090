package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.property
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.script.CompositeText

/** The flag of a change of a definition (the source text of a routine, the query of a view). */
val DEFINITION_FLAG_ID: BasicMetaProperty<*> = BasicMetaProperty.fake("Definition")

/** The source text of an element, if it keeps one. */
internal fun sourceOf(e: BasicElement): String? = e.property<CompositeText>("SourceText")?.text

/**
 * Whether the flag is the changed definition, or the rename flagged before it: with a changed definition the element
 * is made anew under its new name instead of being renamed.
 */
private fun AlterProducer<*>.isDefinitionChange(id: BasicMetaProperty<*>): Boolean =
  id.name == DEFINITION_FLAG_ID.name || id.name == BasicModNamedElement.NAME.name && flags[DEFINITION_FLAG_ID]

/** Writes the changes of a routine; a changed definition comes first, and is made by dropping and creating the routine, which also gives it a new name. */
open class AlterRoutine<T : BasicElement>(context: ScriptingContext, elements: ElementAlteration<out T>) :
  AlterProducer<T>(context, elements) {
  init {
    flags.add(DEFINITION_FLAG_ID, false)
  }

  override fun produce() {
    flags.add(DEFINITION_FLAG_ID, checkAlterDefinition())
    super.produce()
  }

  /** Whether the definition changed. */
  open fun checkAlterDefinition(): Boolean = sourceOf(element) != sourceOf(to)

  open fun produceAlterDefinition() {
    produceDropCreate()
  }

  override fun produceFlag(id: BasicMetaProperty<*>, produced: MutableSet<BasicMetaProperty<*>>) {
    if (isDefinitionChange(id)) produceAlterDefinition() else super.produceFlag(id, produced)
  }

  /** The routine's kind, a function or a procedure; a routine of neither kind cannot be scripted. */
  fun routineKindStrict(routine: T): DasRoutine.Kind {
    val kind = (routine as? DasRoutine)?.routineKind
    return if (kind == DasRoutine.Kind.FUNCTION || kind == DasRoutine.Kind.PROCEDURE) kind
    else throw IllegalStateException("${routine.name} is neither a function nor a procedure")
  }
}

/** Writes the changes of a view; a changed query is made by dropping and creating the view, which also gives it a new name. */
open class AlterView<T : BasicElement>(context: ScriptingContext, elements: ElementAlteration<out T>) :
  AlterProducer<T>(context, elements) {
  override fun produce() {
    if (checkQuery()) flags.add(DEFINITION_FLAG_ID, true)
    super.produce()
  }

  /** Whether the view's query changed. */
  open fun checkQuery(): Boolean = sourceOf(element) != sourceOf(to)

  open fun produceAlterQuery() {
    produceDropCreate()
  }

  override fun produceFlag(id: BasicMetaProperty<*>, produced: MutableSet<BasicMetaProperty<*>>) {
    if (isDefinitionChange(id)) produceAlterQuery() else super.produceFlag(id, produced)
  }
}
