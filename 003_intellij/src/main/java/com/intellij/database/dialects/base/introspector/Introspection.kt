package com.intellij.database.dialects.base.introspector

import com.intellij.database.script.CompositeText
import com.intellij.database.script.SimpleCompositeText

/** The element an introspector last looked up by name, kept while the rows of that name follow one another. */
class NameCache<T> {
  private var name: String? = null
  private var value: T? = null

  /** The element of the name: the one last looked up when the name is the same, else what the loader finds. */
  fun get(name: String, loader: (String) -> T?): T? {
    // The first call always loads, since the kept name starts as null. A null result is kept too,
    // so the same name is not loaded again.
    if (name != this.name) {
      this.name = name
      value = loader(name)
    }
    return value
  }
}

/** Where an introspector puts the errors that do not stop it. */
fun interface ErrorSink {
  /**
   * Receives a message and its cause for an error that does not stop introspection.
   */
  fun consume(message: String, e: Throwable)
}

/** The source text read from the catalog, of its kind; none for a missing text. */
fun toCompositeText(text: String?, kind: CompositeText.Kind): CompositeText? = text?.let { SimpleCompositeText(it, kind) }
