package com.intellij.database.dialects.mssql.testing.tsqlt

import com.intellij.database.model.ObjectKind
import com.intellij.database.util.ObjectPath
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.openapi.project.Project

/**
 * A run of tSQLt tests in a SQL Server database: the data source and database they are in. Running them needs a SQL
 * Server with tSQLt installed, which cannot be had here.
 */
class TSqltRunConfiguration(project: Project, factory: ConfigurationFactory?, name: String) :
  RunConfigurationBase<TSqltRunConfiguration.State>(project, factory, name) {

  /** The saved settings of the configuration. */
  class State {
    /** The unique id of the data source. */
    var dataSourceId: String? = null

    /** The database the tests are in. */
    var db: String = ""
  }

  /**
   * An empty db means no database is named, so test paths are parsed without one.
   */
  val state: State = State()
}

/**
 * The object a tSQLt test path names in the database: a test class (a schema), or a test (a procedure of the class),
 * written `Class.test` or with brackets, `[Class].[test with spaces.and dots]`; null for a path of no such form.
 */
internal fun parsePath(db: String, path: String): ObjectPath? {
  // This is null when a bracket is left open.
  val names = splitName(path) ?: return null
  // Only a class, or a class and a test, is allowed. `a.b.c`, `a..b`, `.t` and `[ ]` all give
  // null.
  if (names.isEmpty() || names.size > 2 || names.any { it.isEmpty() }) return null
  // Without a db the path starts at the schema, e.g. `T.t` gives schema T and routine t.
  val database = if (db.isEmpty()) null else ObjectPath.create(db, ObjectKind.DATABASE)
  val testClass = database?.append(names[0], ObjectKind.SCHEMA) ?: ObjectPath.create(names[0], ObjectKind.SCHEMA)
  return if (names.size == 2) testClass.append(names[1], ObjectKind.ROUTINE) else testClass
}

/** The parts of a dotted name; a part in brackets may hold dots, and `]]` stands for `]` there. Null if a bracket is left open. */
private fun splitName(path: String): List<String>? {
  val names = mutableListOf<String>()
  val name = StringBuilder()
  var i = 0
  while (i < path.length) {
    val c = path[i]
    when {
      c == '[' -> {
        // The bracketed part runs to its closing `]`, and a doubled `]]` inside does not end it.
        val end = closingBracket(path, i + 1) ?: return null
        name.append(path.substring(i + 1, end).replace("]]", "]"))
        // The i++ below then steps past the closing bracket.
        i = end
      }
      c == '.' -> {
        // Parts are trimmed, even text that was inside brackets, so `[ a ] . b` gives a and b.
        names.add(name.toString().trim())
        name.setLength(0)
      }
      else -> name.append(c)
    }
    i++
  }
  // The last part is always added, so a trailing dot yields an empty part.
  names.add(name.toString().trim())
  return names
}

private fun closingBracket(path: String, from: Int): Int? {
  var i = from
  while (i < path.length) {
    if (path[i] == ']') {
      // A `]]` pair is skipped as one escaped bracket, and only a single `]` closes.
      if (i + 1 < path.length && path[i + 1] == ']') i++ else return i
    }
    i++
  }
  return null
}
