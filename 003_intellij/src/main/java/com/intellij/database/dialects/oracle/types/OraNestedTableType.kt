/*
 * Describes an Oracle nested table collection type and renders its declaration text.
 */
package com.intellij.database.dialects.oracle.types

import com.intellij.database.types.DasConstructedType
import com.intellij.database.types.DasType

data class OraNestedTableType @JvmOverloads constructor(val elementType: DasType, val indexType: DasType? = null) : DasConstructedType {
  override fun render() = buildString {
    append("TABLE OF ").append(elementType.render())
    // The INDEX BY clause is added only when an index type is given; a null index leaves just
    // TABLE OF plus the element type.
    if (indexType != null) append(" INDEX BY ").append(indexType.render())
  }
}
