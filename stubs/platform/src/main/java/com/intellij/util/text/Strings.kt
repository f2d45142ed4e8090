// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.text

/** Null for a null or empty string (and for a blank one when [nullizeSpaces]), otherwise the string itself. */
fun String?.nullize(nullizeSpaces: Boolean = false): String? =
  if (this == null || isEmpty() || (nullizeSpaces && isBlank())) null else this
