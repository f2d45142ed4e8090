/*
 * Represents an Oracle VARRAY type with a size limit and an element type.
 */
package com.intellij.database.dialects.oracle.types

import com.intellij.database.types.DasConstructedType
import com.intellij.database.types.DasType

data class OraVaryingArrayType(val maxSize: Int, val elementType: DasType) : DasConstructedType {
  /**
   * For example, maxSize 10 with an element rendering NUMBER gives "VARRAY (10) OF NUMBER".
   */
  override fun render() = "VARRAY ($maxSize) OF ${elementType.render()}"
}
