/*
 * Supplies the children that the database view shows under an Oracle model element, with some
 * objects hidden. getChildren takes either all children (for ObjectKind.NONE) or the single family
 * of the requested kind. It then passes each one through an ElementFilter built from the current
 * view options.
 */
package com.intellij.database.dialects.oracle

import com.intellij.database.dialects.oracle.model.OraSequence
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.view.DatabaseViewOptions
import com.intellij.database.view.DatabaseViewStructureProvider
import com.intellij.util.containers.JBIterable

class OraDatabaseStructureProvider : DatabaseViewStructureProvider {
  override fun getChildren(element: BasicElement, kind: ObjectKind, viewOptions: DatabaseViewOptions): JBIterable<out BasicElement> {
    // If the element has no family of the requested kind, the result is an empty iterable, so the
    // filter never sees null.
    val listedElements = if (kind == ObjectKind.NONE) element.children else element.familyOf(kind)?.jbi() ?: JBIterable.empty()
    return listedElements.filter(ElementFilter(viewOptions)::test)
  }

  private class ElementFilter(viewOptions: DatabaseViewOptions) {
    /**
     * Read once when the filter is built, and a new filter is built on every getChildren call, so
     * a changed option applies from the next listing on.
     */
    val passAutoCreated: Boolean = viewOptions.SHOW_GENERATED_OBJECTS

    // sequences of dropped tables are always hidden
    fun test(element: BasicElement) = when {
      // Auto-created elements are kept only when the view option for showing generated objects is
      // on.
      element.isAutoCreated && !passAutoCreated -> false
      element is OraSequence && element.isBelongsToDroppedTable -> false
      else -> true
    }
  }
}
