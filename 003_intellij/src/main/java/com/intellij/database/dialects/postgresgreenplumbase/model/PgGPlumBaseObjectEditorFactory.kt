/*
 * Customizes the Postgres/Greenplum object editor in three ways. It reorders the property list
 * after the base ordering. It gives the tablespace id of databases and materialized views a
 * reference editor that picks a tablespace object. When pulling an object into an editable model,
 * it also pulls the tablespace family, so tablespaces exist in the target root alongside the
 * pulled object.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model

import com.intellij.database.DatabaseBundle
import com.intellij.database.dialects.postgresbase.model.PgBaseObjectEditorFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.schemaEditor.DbObjectEditorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.Function
import com.intellij.util.PairConsumer

open class PgGPlumBaseObjectEditorFactory : PgBaseObjectEditorFactory() {
  override fun reorderProperties(meta: BasicMetaObject<*>, properties: MutableList<BasicMetaProperty<*>>) {
    // The base ordering runs first, so the moves below are applied on top of it.
    super.reorderProperties(meta, properties)

    if (meta.kindOf(PgGPlumBaseRole::class.java)) {
      // For roles, connection limit, config and valid-until are moved with the last index as
      // target.
      moveTo(properties, properties.size - 1, PgGPlumBaseRole.CONNECTION_LIMIT, PgGPlumBaseRole.CONFIG, PgGPlumBaseRole.VALID_UNTIL)
    }

    if (meta.kindOf(PgGPlumBaseSequence::class.java)) {
      // For sequences, the data type is moved to index 2.
      moveTo(properties, 2, PgGPlumBaseSequence.DATA_TYPE)
    }

    // Owner is moved for every kind, after the kind-specific moves, again using the last index as
    // target.
    moveTo(properties, properties.size - 1, PgGPlumBaseObjectWithOwner.OWNER)
  }

  override fun createPropertyEditor(project: Project, meta: BasicMetaObject<*>, property: BasicMetaProperty<*>,
                                    properties: MutableList<BasicMetaProperty<*>>): DbObjectEditorFactory.DbObjectEditor? {
    // The reference editor reads the database's tablespace and writes back the chosen tablespace's
    // objectId. Clearing the choice stores 0.
    if (property == PgGPlumBaseDatabase.TABLESPACE_ID) {
      val displayName = StringUtil.capitalize(DatabaseBundle.message("ObjectKind.tablespace"))
      val metaObjects = meta.getModel().findMetaObjects(ObjectKind.TABLESPACE)
      // The first tablespace meta object found in the model is used as the editor's target kind.
      return DbObjectEditorFactory.DbObjectReferencePropEditor(project, PgGPlumBaseDatabase.TABLESPACE_ID, displayName, metaObjects.first()!!,
                                                               Function<PgGPlumBaseDatabase, PgGPlumBaseTablespace?> { it.tablespace },
                                                               PairConsumer<PgGPlumBaseDatabase, PgGPlumBaseTablespace?> { db, ts -> db.tablespaceId = ts?.objectId ?: 0 })
    }
    else if (property == PgGPlumBaseMatView.TABLESPACE_ID) {
      val displayName = StringUtil.capitalize(DatabaseBundle.message("ObjectKind.tablespace"))
      val metaObjects = meta.getModel().findMetaObjects(ObjectKind.TABLESPACE)
      return DbObjectEditorFactory.DbObjectReferencePropEditor(project, PgGPlumBaseMatView.TABLESPACE_ID, displayName, metaObjects.first()!!,
                                                               Function<PgGPlumBaseMatView, PgGPlumBaseTablespace?> { it.tablespace },
                                                               PairConsumer<PgGPlumBaseMatView, PgGPlumBaseTablespace?> { view, ts -> view.tablespaceId = ts?.objectId ?: 0 })
    }
    else {
      // All other properties use the base editors.
      return super.createPropertyEditor(project, meta, property, properties)
    }
  }

  override fun pull(target: BasicModModel, source: BasicElement, edit: BasicMetaObject<*>): BasicModElement {
    val mod = super.pull(target, source, edit)

    // The source root is null when the source has no model or root.
    val sourceDbms = source.getModel()?.getRoot()
    val targetDb = target.getRoot() as BasicModRoot
    // Tablespaces from the source root are copied into the target root after the element itself is
    // pulled.
    pullFamily(sourceDbms, targetDb, ObjectKind.TABLESPACE)
    return mod
  }
}
