// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.script.generator.dml

import com.intellij.database.Dbms
import com.intellij.database.DbmsExtension

/** Writes the data editor's statements for an engine. */
interface DmlHelper {
  /** Whether the engine takes {@code INSERT INTO t DEFAULT VALUES}. */
  val supportsInsertDefaultValues: Boolean

  /** Writes the task's statement. */
  fun <OUT> generate(task: DmlTask<out OUT>): OUT
}

@JvmField
val DML_HELPERS = DbmsExtension<DmlHelper>("com.intellij.database.dmlHelper")

/** The DML helper registered for the engine. */
fun dmlGenerator(dbms: Dbms): DmlHelper = DML_HELPERS.forDbms(dbms) ?: error("No DML helper is registered for $dbms")
