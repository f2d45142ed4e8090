/*
 * Generates BigQuery create statements for routines. produceCreate takes the procedure path when
 * routineKind is PROCEDURE and the function path for every other kind. Both paths emit the
 * keyword, the qualified name and a comma-separated argument list in one newCoding block, with
 * each argument's text built by arg and script. Comments produce no output, and LANGUAGE and
 * LIBRARY are added to the base class's conditional properties.
 */
package com.intellij.database.dialects.bigquery.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.bigquery.model.BigQueryArgument
import com.intellij.database.dialects.bigquery.model.BigQueryRoutine
import com.intellij.database.model.ArgumentDirection
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.meta.BasicMetaProperty

class BigQueryCreateRoutine(context: ScriptingContext, element: BigQueryRoutine) :
  CreateRoutine<BigQueryRoutine>(context, element) {
  override fun produceCreate() {
    when (element.routineKind) {
      DasRoutine.Kind.PROCEDURE -> produceCreateProcedure(element)
      else -> produceCreateFunction(element)
    }
  }

  override fun isConditional(id: BasicMetaProperty<*>): Boolean {
    return id == BigQueryRoutine.LANGUAGE || id == BigQueryRoutine.LIBRARY || super.isConditional(id)
  }

  override fun produceComment(exists: Boolean, comment: String?) = Unit

  private fun produceCreateFunction(element: BigQueryRoutine) {
    newCoding {
      + "create function" + fqName() - "(" - element.arguments.joinToString(", ") { arg(it) } - ")"
    }
  }

  /**
   * Only INOUT and OUT give a keyword. Any other direction yields null, which listOfNotNull in arg
   * drops, so such an argument renders with no direction word.
   */
  private fun script(d: ArgumentDirection) = when (d) {
    ArgumentDirection.INOUT -> {
      "inout"
    }
    ArgumentDirection.OUT -> {
      "out"
    }
    else -> null
  }

  // direction, quoted name and data type of a single routine argument
  private fun arg(argument: BigQueryArgument): String =
    listOfNotNull(script(argument.argumentDirection), scr(argument), script(argument.dataType)).joinToString(" ")

  private fun produceCreateProcedure(element: BigQueryRoutine) {
    newCoding {
      + "create procedure" + fqName() - "(" - element.arguments.joinToString(", ") { arg(it) } - ")"
    }
  }
}
