/*
 * Models an Oracle RECORD type over a list of columns held in a scope. Equality, hashing and
 * rendering all read the same element list from that scope, so two records with equal column lists
 * compare equal and hash alike.
 */
package com.intellij.database.dialects.oracle.types

import com.intellij.database.model.DasColumn
import com.intellij.database.model.DasTypedObjectEx
import com.intellij.database.types.DasConstructedType
import com.intellij.database.types.DasScope
import com.intellij.database.types.DasSimpleScope

class OraRecordType(columns: Iterable<DasColumn>) : DasConstructedType {
  val columnScope: DasScope<DasColumn> = DasSimpleScope(columns)

  override fun equals(other: Any?) = this === other ||
                                     (other is OraRecordType &&
                                      columnScope.allElements == other.columnScope.allElements)

  override fun hashCode() = columnScope.allElements.hashCode()

  override fun render() = buildString {
    append("RECORD ")
    columnScope.allElements.joinTo(this, prefix = "(", postfix = ")") {
      // Columns that carry a structured type render it; other columns fall back to the text of
      // their plain data type specification.
      val typeStr = if (it is DasTypedObjectEx) it.dasType.render()
      else it.dataType.specification
      // Each column becomes "name type", joined with the default ", " separator inside
      // parentheses, e.g. RECORD (ID NUMBER, NAME VARCHAR2).
      it.name +
      ' ' +
      typeStr
    }
  }
}
