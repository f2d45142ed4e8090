// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.remote.jdba.sql

import com.intellij.database.remote.jdba.core.Layout

/** A query of a scriptum: its name, its text (null when the scriptum has none of the name) and how its rows are read. */
class SqlQuery<T>(val name: String, val text: String?, val layout: Layout<T>) {
  /** A query written out, named by its text. */
  constructor(text: String, layout: Layout<T>) : this(text, text, layout)

  override fun toString(): String = name
}
