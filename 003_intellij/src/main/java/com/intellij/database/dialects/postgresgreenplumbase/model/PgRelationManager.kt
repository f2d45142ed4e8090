package com.intellij.database.dialects.postgresgreenplumbase.model

import com.intellij.database.dialects.base.generator.property
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement

/** How objects of a PostgreSQL-family model depend on one another. */
object PgRelationManager {
  /** Whether an object of the kind made the element: an index that backs a key of its table depends on the key. */
  @JvmStatic
  fun isDependsOn(element: BasicElement?, kind: ObjectKind): Boolean {
    // An element that is not a model element, or has no parent, depends on nothing.
    val table = (element as? BasicModElement)?.parent ?: return false
    return table.familyOf(kind)?.toList().orEmpty().any {
      // True for an object of the kind with the element's name, or one whose UnderlyingIndexName
      // names the element.
      it.name == element.name || it.property<String>("UnderlyingIndexName") == element.name
    }
  }
}
