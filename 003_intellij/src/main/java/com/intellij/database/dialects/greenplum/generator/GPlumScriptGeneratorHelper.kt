/*
 * Configures the script generator shared by PostgreSQL and Greenplum for Greenplum. The create,
 * alter and drop methods each map a model element's runtime type to a Greenplum producer and hand
 * any other type to the base helper. The helper also supplies the wording for table kinds, the
 * options offered for truncation, and the rule that decides whether an index is scripted
 * separately from its key. Being an object, it is a single shared instance with no mutable state
 * of its own.
 */
package com.intellij.database.dialects.greenplum.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.base.generator.useName
import com.intellij.database.dialects.greenplum.generator.producers.GPlumAlterCheck
import com.intellij.database.dialects.greenplum.generator.producers.GPlumAlterDefType
import com.intellij.database.dialects.greenplum.generator.producers.GPlumAlterExternalTable
import com.intellij.database.dialects.greenplum.generator.producers.GPlumAlterExternalTableColumn
import com.intellij.database.dialects.greenplum.generator.producers.GPlumAlterForeignKey
import com.intellij.database.dialects.greenplum.generator.producers.GPlumAlterKey
import com.intellij.database.dialects.greenplum.generator.producers.GPlumAlterPartition
import com.intellij.database.dialects.greenplum.generator.producers.GPlumAlterRule
import com.intellij.database.dialects.greenplum.generator.producers.GPlumAlterSequence
import com.intellij.database.dialects.greenplum.generator.producers.GPlumAlterTable
import com.intellij.database.dialects.greenplum.generator.producers.GPlumCreateExternalTable
import com.intellij.database.dialects.greenplum.generator.producers.GPlumCreateExternalTableColumn
import com.intellij.database.dialects.greenplum.generator.producers.GPlumCreateLocalTable
import com.intellij.database.dialects.greenplum.generator.producers.GPlumCreatePartition
import com.intellij.database.dialects.greenplum.generator.producers.GPlumCreateSequence
import com.intellij.database.dialects.greenplum.generator.producers.GPlumCreateTable
import com.intellij.database.dialects.greenplum.generator.producers.GPlumDropExternalTable
import com.intellij.database.dialects.greenplum.generator.producers.GPlumDropExternalTableColumn
import com.intellij.database.dialects.greenplum.generator.producers.GPlumDropPartition
import com.intellij.database.dialects.greenplum.generator.producers.GPlumDropTable
import com.intellij.database.dialects.greenplum.model.GPlumCheck
import com.intellij.database.dialects.greenplum.model.GPlumDefType
import com.intellij.database.dialects.greenplum.model.GPlumExternalTable
import com.intellij.database.dialects.greenplum.model.GPlumExternalTableColumn
import com.intellij.database.dialects.greenplum.model.GPlumForeignKey
import com.intellij.database.dialects.greenplum.model.GPlumIndex
import com.intellij.database.dialects.greenplum.model.GPlumKey
import com.intellij.database.dialects.greenplum.model.GPlumLocalTable
import com.intellij.database.dialects.greenplum.model.GPlumPartition
import com.intellij.database.dialects.greenplum.model.GPlumRule
import com.intellij.database.dialects.greenplum.model.GPlumSequence
import com.intellij.database.dialects.greenplum.model.GPlumTable
import com.intellij.database.dialects.postgresgreenplumbase.generator.PgGPlumBaseScriptGeneratorHelper
import com.intellij.database.dialects.postgresgreenplumbase.model.PgRelationManager
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.model.basic.BasicKey
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptingOption
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.script.generator.ScriptingTask

object GPlumScriptGeneratorHelper : PgGPlumBaseScriptGeneratorHelper(Dbms.GREENPLUM) {
  /**
   * Only indexes are listed for IF NOT EXISTS creation, so every other object kind is left out of
   * that set.
   */
  override val supportsCreateIfNotExists: Set<ObjectKind> = setOf(ObjectKind.INDEX)

  /**
   * A null table has a null kind and falls through to "table". FOREIGN_TABLE is worded as
   * "external table" and VIRTUAL_TABLE as "foreign table".
   */
  override fun getTableTerm(table: BasicLikeTable?): String {
    return when (table?.kind) {
      ObjectKind.FOREIGN_TABLE -> "external table"
      ObjectKind.VIRTUAL_TABLE -> "foreign table"
      else -> return "table"
    }
  }

  /**
   * The branches are tested in order and the first matching type wins. An element that is a
   * GPlumLocalTable or a GPlumExternalTable is therefore caught before the GPlumTable branch.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> {
    return when (element) {
      is GPlumLocalTable -> GPlumCreateLocalTable(context, element)
      is GPlumExternalTable -> GPlumCreateExternalTable(context, element)
      is GPlumTable -> GPlumCreateTable(context, element)
      is GPlumExternalTableColumn -> GPlumCreateExternalTableColumn(context, element)
      is GPlumPartition -> GPlumCreatePartition(context, element)
      is GPlumSequence -> GPlumCreateSequence(context, element)
      else -> super.createProducer(context, element)
    }
  }

  /**
   * The dispatch uses the alteration's source element. elements.cast narrows the alteration to
   * that element's type so the producer receives a typed pair. The external table and external
   * column are checked before GPlumTable, so they keep their own producers when more than one
   * branch would match.
   */
  override fun createAlterProducerImpl(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> {
    return when (val element = elements.sourceElement) {
      is GPlumExternalTable -> GPlumAlterExternalTable(context, elements.cast(element))
      is GPlumExternalTableColumn -> GPlumAlterExternalTableColumn(context, elements.cast(element))
      is GPlumTable -> GPlumAlterTable(context, elements.cast(element))
      is GPlumPartition -> GPlumAlterPartition(context, elements.cast(element))
      is GPlumSequence -> GPlumAlterSequence(context, elements.cast(element))
      is GPlumRule -> GPlumAlterRule(context, elements.cast(element))
      is GPlumDefType -> GPlumAlterDefType(context, elements.cast(element))
      is GPlumKey -> GPlumAlterKey(context, elements.cast(element))
      is GPlumForeignKey -> GPlumAlterForeignKey(context, elements.cast(element))
      is GPlumCheck -> GPlumAlterCheck(context, elements.cast(element))
      else -> super.createAlterProducerImpl(context, elements)
    }
  }

  /**
   * There is no local-table case here, so a local table goes to the first later branch it matches,
   * or to the base helper if none does. External tables are matched before GPlumTable.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> {
    return when (element) {
      is GPlumExternalTable -> GPlumDropExternalTable(context, element)
      is GPlumTable -> GPlumDropTable(context, element)
      is GPlumExternalTableColumn -> GPlumDropExternalTableColumn(context, element)
      is GPlumPartition -> GPlumDropPartition(context, element)
      else -> super.createDropProducer(context, element)
    }
  }

  /**
   * For TRUNCATE, this set replaces whatever the base helper would offer, leaving exactly two
   * options: USE_DELETE and CASCADE.
   */
  override fun availableOptions(task: ScriptingTask): Set<ScriptingOption<*>>? {
    return when (task.category) {
      ScriptCategory.TRUNCATE -> setOf<ScriptingOption<*>>(ScriptingOptionStatic.USE_DELETE, ScriptingOptionStatic.CASCADE)
      else -> super.availableOptions(task)
    }
  }

  /**
   * The result is false if the index is null, which is checked before useName is called, or if
   * useName rejects it. For a primary key, the index must be a GPlumIndex that is not itself
   * primary; for example, a primary index yields false. For any other key, the index must not
   * depend on a KEY according to PgRelationManager.
   */
  override fun isIndexExplicitFor(context: ScriptingContext, index: BasicIndex?, key: BasicKey): Boolean {
    return index != null && useName(index, context) &&
           if (key.isPrimary) index is GPlumIndex && !index.isPrimary else !PgRelationManager.isDependsOn(index, ObjectKind.KEY)
  }
}
