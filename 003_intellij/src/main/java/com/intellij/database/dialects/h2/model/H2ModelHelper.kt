/*
 * Adapts the generic model helper to H2. It applies editor columns to H2 columns with its own
 * identity and default handling, and offers only the alias variant for routines. It seeds example
 * values for constants and routines before the base helper fills in the rest.
 */
package com.intellij.database.dialects.h2.model

import com.intellij.database.DatabaseBundle
import com.intellij.database.model.ModelHelper
import com.intellij.database.model.ModelHelperCore
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModTableColumn
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.schemaEditor.DbObjectEditorFactory
import com.intellij.database.schemaEditor.SchemaApplyHelper
import com.intellij.database.schemaEditor.model.DeColumn
import com.intellij.util.containers.JBIterable

class H2ModelHelper : ModelHelper() {
  /**
   * Only H2 columns take the H2 path; any other column type goes to the base implementation.
   */
  override fun exportApplyColumn(helper: SchemaApplyHelper, from: DeColumn, to: BasicModTableColumn) {
    if (to is H2TableColumn) applyH2Column(from, to)
    else super.exportApplyColumn(helper, from, to)
  }

  fun getObjectEditorFactory(): DbObjectEditorFactory = H2ObjectEditorFactory

  override fun generationVariants(meta: BasicMetaObject<*>): JBIterable<ModelHelperCore.ObjectKindVariant> {
    return if (meta.kind == ObjectKind.ROUTINE) JBIterable.of(ALIAS) else super.generationVariants(meta)
  }

  /**
   * Each example value is written both to the element and to vars, so the generated script and the
   * template variables agree.
   */
  override fun fillPropertiesWithExamples(e: BasicModElement, variant: ModelHelperCore.ObjectKindVariant, vars: MutableMap<String, String>) {
    if (e is H2Constant) {
      e.setValue("'val'")
      vars["value"] = "'val'"
    }
    if (e is H2Routine) {
      e.setSource("//todo: implement")
      vars["source"] = e.source!!
    }
    super.fillPropertiesWithExamples(e, variant, vars)
  }

  private fun applyH2Column(from: DeColumn, col: H2TableColumn) {
    val prev = from.unwrap() as? H2TableColumn
    // An AUTO_INC flag maps to an unknown sequence identity; without the flag the identity is
    // cleared.
    col.sequenceIdentity = if (from.flags.contains(DeColumn.Flag.AUTO_INC)) SequenceIdentity.UNKNOWN else null
    // If the previous column was auto-increment, the new one is not, and the default equals the
    // old default expression, that default is dropped instead of being kept as an explicit value.
    val notChangedSeq = prev != null && prev.isAutoInc && !col.isAutoInc && from.defaultValue == prev.defaultExpression
    col.defaultExpression = if (notChangedSeq) null else from.defaultValue
  }

  companion object {
    private val ALIAS: ModelHelperCore.ObjectKindVariant = ModelHelperCore.ObjectKindVariant(DatabaseBundle.messagePointer("ObjectKindVariant.alias"))
  }
}
