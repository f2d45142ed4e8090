/*
 * Extends the shared base helper for the PostgreSQL family by overriding two answers the script
 * generator asks for, and leaves all else to the base class.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.BaseScriptGeneratorHelper
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptingOption
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.script.generator.ScriptingTask

/** What the script generators of PostgreSQL and Greenplum share: `if not exists` where PostgreSQL has it, truncate with cascade. */
abstract class PgGPlumBaseScriptGeneratorHelper(dbms: Dbms) : BaseScriptGeneratorHelper(dbms) {
  /**
   * Only these four kinds may be created with an existence check; any other kind is created
   * without it.
   */
  override val supportsCreateIfNotExists: Set<ObjectKind> = setOf(ObjectKind.SCHEMA, ObjectKind.TABLE, ObjectKind.INDEX, ObjectKind.SEQUENCE)

  override fun availableOptions(task: ScriptingTask): Set<ScriptingOption<*>>? = when (task.category) {
    // Truncate tasks get cascade as their sole option, in place of the base list. Other categories
    // keep the base answer, which may be null.
    ScriptCategory.TRUNCATE -> setOf(ScriptingOptionStatic.CASCADE)
    else -> super.availableOptions(task)
  }
}
