package com.intellij.database.dialects.mongo

import com.intellij.database.util.DdlBuilder

/** Writes the block's text in parentheses. */
fun DdlBuilder.inParenth(block: DdlBuilder.() -> Unit): DdlBuilder {
  // The returned builder is the one the closing parenthesis was written to, so calls can chain.
  symbol("(")
  block()
  return symbol(")")
}

/** Writes the block's text in braces. */
fun DdlBuilder.inCurly(block: DdlBuilder.() -> Unit): DdlBuilder {
  symbol("{")
  block()
  return symbol("}")
}

/** Writes the parts in braces, comma separated, each on its own line when [newLines]. */
fun DdlBuilder.inCurly(newLines: Boolean, parts: List<DdlBuilder.() -> Unit>): DdlBuilder = inCurly {
  // A comma and space come before every part but the first. With newLines the break follows them,
  // and none comes before the closing brace.
  parts.forEachIndexed { i, part ->
    if (i > 0) symbol(",").space()
    if (newLines) newLine()
    part()
  }
}
