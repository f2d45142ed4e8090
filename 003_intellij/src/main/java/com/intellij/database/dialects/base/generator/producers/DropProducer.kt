/*
 * Writes the statements that drop elements. The base producer writes `drop <term> [if exists]
 * <name> <cascade>`, and subclasses override produceDrop for views, and for constraints and
 * columns, which are dropped through an `alter` of their parent. ifExists adds its clause only
 * when the IF_EXISTS option is on.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.EffectType
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.script.generator.ScriptingOptionStatic

/** Writes the statement that removes an element: `drop <kind> <name>`. */
open class DropProducer<T : BasicElement>(context: ScriptingContext, element: T) : ElementProducer<T>(context, element) {
  override val effect: EffectType get() = EffectType.Dropped

  /**
   * produce only calls produceDrop, so subclasses change the statement by overriding produceDrop
   * rather than produce.
   */
  override fun produce() = produceDrop()

  open fun produceDrop() {
    newCoding {
      +"drop" + term() + ifExists() + fqName() + cascade()
    }
  }

  /** `if exists`, when the options ask for it. */
  fun ifExists(): String? = if (options[ScriptingOptionStatic.IF_EXISTS]) "if exists" else null
}

/**
 * Keeps the base statement, so the kind word comes from term() for the table.
 */
open class DropTable<T : BasicElement>(context: ScriptingContext, element: T) : DropProducer<T>(context, element)

open class DropView<T : BasicElement>(context: ScriptingContext, element: T) : DropProducer<T>(context, element) {
  /**
   * Writes the kind as the literal "drop view" rather than through term().
   */
  override fun produceDrop() {
    newCoding {
      +"drop view" + ifExists() + fqName() + cascade()
    }
  }
}

/** Writes `alter table ... drop constraint` for a key, check or foreign key. */
open class DropConstraint<T : BasicElement>(context: ScriptingContext, element: T) : DropProducer<T>(context, element) {
  /**
   * parentOf needs the element to be a BasicModElement with a parent, and throws otherwise.
   */
  override fun produceDrop() {
    newCoding {
      +"alter" + term(parentOf(element)) + fqName(parentOf(element)) + "drop constraint" + ifExists() + nameScr() + cascade()
    }
  }
}

/** Writes `alter table ... drop column`. */
open class DropColumn<T : BasicElement>(context: ScriptingContext, element: T) : DropProducer<T>(context, element) {
  override fun produceDrop() {
    newCoding {
      +"alter" + term(parentOf(element)) + fqName(parentOf(element)) + "drop column" + ifExists() + nameScr() + cascade()
    }
  }
}
