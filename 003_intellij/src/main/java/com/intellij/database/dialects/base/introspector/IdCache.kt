package com.intellij.database.dialects.base.introspector

/** The element an introspector last looked up by id, kept while the rows of that id follow one another. */
class IdCache<T> {
  /**
   * Null until the first lookup; the caller reads and replaces it.
   */
  var v: T? = null
}
