/*
 * Chooses how H2 elements are scripted: a routine gets H2CreateRoutine, and every other element
 * gets whatever producer the base helper picks. Being a Kotlin object, it is a single shared
 * instance bound to Dbms.H2.
 */
package com.intellij.database.dialects.h2.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.BaseScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.h2.generator.producers.H2CreateRoutine
import com.intellij.database.dialects.h2.model.H2Routine
import com.intellij.database.model.basic.BasicElement

/** H2's script generator: its routines are aliases. */
object H2ScriptGeneratorHelper : BaseScriptGeneratorHelper(Dbms.H2) {
  /**
   * The H2Routine branch is tried first; any other element falls through to super with the same
   * context.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is H2Routine -> H2CreateRoutine(context, element)
    else -> super.createProducer(context, element)
  }
}
