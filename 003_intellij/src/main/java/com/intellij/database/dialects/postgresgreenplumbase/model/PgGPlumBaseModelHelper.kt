/*
 * Adds Postgres/Greenplum generation behaviour on top of the base Postgres model helper.
 * generationVariants picks which variants the user can create for a kind.
 * fillPropertiesWithExamples then seeds the new element and the matching template variables for
 * the chosen variant, before handing over to the base class. The remaining helpers check a
 * sequence's type and turn a table's stored ancestor or successor ids into tables found in that
 * table's schema. The companion's variant values are the ones generationVariants returns and
 * fillPropertiesWithExamples compares against.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model

import com.intellij.database.DatabaseBundle
import com.intellij.database.dialects.postgresbase.model.PgBaseModelHelper
import com.intellij.database.dialects.postgresbase.model.properties.PgDataTypeSubKind
import com.intellij.database.model.DataType
import com.intellij.database.model.ModelHelperCore
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.util.containers.JBIterable

abstract class PgGPlumBaseModelHelper : PgBaseModelHelper() {
  override fun generationVariants(meta: BasicMetaObject<*>): JBIterable<ModelHelperCore.ObjectKindVariant> {
    return when (meta.kind) {
      ObjectKind.ROLE -> super.generationVariants(meta).append(USER)
      // Object types offer only these three variants, and none of the base class's variants are
      // kept.
      ObjectKind.OBJECT_TYPE -> JBIterable.of<ModelHelperCore.ObjectKindVariant>(ENUM, DOMAIN, COMPOSITE_TYPE)
      else -> super.generationVariants(meta)
    }
  }

  override fun fillPropertiesWithExamples(e: BasicModElement, variant: ModelHelperCore.ObjectKindVariant, vars: MutableMap<String, String>) {
    // A role created through the user variant gets login enabled.
    if (variant == USER && e is PgGPlumBaseRole) {
      e.setCanLogin(true)
    }
    if (e is PgGPlumBaseOperatorClass) {
      // The example type is set on the element and mirrored in the "type" template variable, so
      // both use int.
      e.setInType(DataTypeFactory.of("int"))
      vars["type"] = "int"
    }
    if (e is PgGPlumBaseDefType) {
      if (variant == ENUM) {
        e.setSubKind(PgDataTypeSubKind.ENUM)
        // The element holds the raw label, while the "labels" variable holds it quoted as 'label'
        // for template text.
        e.setLabels(listOf("label"))
        vars["labels"] = "'label'"
      }
      else if (variant == DOMAIN) {
        e.setSubKind(PgDataTypeSubKind.DOMAIN)
      }
      else if (variant == COMPOSITE_TYPE) {
        e.setSubKind(PgDataTypeSubKind.COMPOSITE)
        // The composite gets one attribute named attr of type int, and "attrs" mirrors it as "attr
        // int".
        val attr = e.getAttributes().createNewOne()
        setTemplateName(attr, "attr")
        attr.setDataType(DataTypeFactory.of("int"))
        vars["attrs"] = "attr int"
      }
    }
    // The base class runs after the subtype fields are set.
    super.fillPropertiesWithExamples(e, variant, vars)
  }

  open fun hasDefaultType(sequence: PgGPlumBaseSequence): Boolean {
    val type = sequence.getDataType()
    // True for an unknown type or bigint in any letter case, so "BIGINT" counts as default.
    return type == DataType.UNKNOWN || type.typeName.equals("bigint", true)
  }

  fun getAncestors(table: PgGPlumBaseTable): List<PgGPlumBaseTable> {
    val ancestorIds = table.getAncestorIds()
    if (ancestorIds.isEmpty()) return emptyList()
    val s = table.getSchema() ?: return emptyList()
    // Ids are looked up only in the table's own schema. Ids that find nothing, or find something
    // other than a PgGPlumBaseTable, are dropped. Order is kept and duplicates stay.
    return ancestorIds.mapNotNull { findTableByObjectId(s, it) as? PgGPlumBaseTable }
  }

  fun getSuccessors(table: PgGPlumBaseTable): Set<PgGPlumBaseTable> {
    val successorIds = table.getSuccessorIds()
    if (successorIds.isEmpty()) return emptySet()
    val s = table.getSchema() ?: return emptySet()
    // The LinkedHashSet keeps id order and collapses ids that resolve to the same table.
    return successorIds.mapNotNullTo(LinkedHashSet()) { id -> findTableByObjectId(s, id) as? PgGPlumBaseTable }
  }

  companion object {
    private val USER = ModelHelperCore.ObjectKindVariant(DatabaseBundle.messagePointer("ObjectKindVariant.user"))
    private val ENUM = ModelHelperCore.ObjectKindVariant(DatabaseBundle.messagePointer("ObjectKindVariant.enum"))
    private val DOMAIN = ModelHelperCore.ObjectKindVariant(DatabaseBundle.messagePointer("ObjectKindVariant.domain"))
    private val COMPOSITE_TYPE = ModelHelperCore.ObjectKindVariant(DatabaseBundle.messagePointer("ObjectKindVariant.composite.type"))
  }
}
