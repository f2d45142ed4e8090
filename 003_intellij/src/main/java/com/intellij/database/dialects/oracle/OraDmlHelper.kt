/*
 * Adapts the base DML helper to Oracle. Multi-row insert tasks go to an Oracle-specific generator,
 * and row limits are written through rowNumLimit. ROWID is appended as an extra column, and views
 * count as editable tables. Every other task and object kind falls back to BaseDmlHelper.
 */
package com.intellij.database.dialects.oracle

import com.intellij.database.Dbms
import com.intellij.database.dialects.DatabaseDialectEx
import com.intellij.database.dialects.base.BaseDmlHelper
import com.intellij.database.dialects.base.LimitPlace
import com.intellij.database.dialects.base.generator.dml.DmlGenerator
import com.intellij.database.dialects.oracle.generator.dml.OraMultiInsertRowsGenerator
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.generator.dml.DmlTask
import com.intellij.database.script.generator.dml.MultiInsertRowsTask
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DdlBuilder

class OraDmlHelper(dbms: Dbms) : BaseDmlHelper(dbms) {
  /**
   * Reports BOTH as the limit placement; appendLimit receives atBeginning and forwards it to
   * rowNumLimit to tell the two positions apart.
   */
  override fun getPlaceForLimit(): LimitPlace = LimitPlace.BOTH

  /**
   * The as? cast can check only the erased DmlGenerator type, so the generic arguments are not
   * verified at runtime.
   */
  override fun <OUT> getGenerator(task: DmlTask<out OUT>): DmlGenerator<OUT, DmlTask<OUT>>? =
    (if (task is MultiInsertRowsTask) OraMultiInsertRowsGenerator(task, dbms) else super.getGenerator(task)) as? DmlGenerator<OUT, DmlTask<OUT>>

  /**
   * An unlimited page size leaves the builder untouched; only limit and atBeginning reach
   * rowNumLimit, and offset does not.
   */
  override fun appendLimit(builder: DdlBuilder, dialect: DatabaseDialectEx, limit: Int, offset: Int, atBeginning: Boolean): DdlBuilder =
    if (DbImplUtil.isPageSizeUnlimited(limit)) builder
    else rowNumLimit(builder, limit, atBeginning)

  /**
   * The leading comma makes ROWID one more column after whatever the builder already holds.
   */
  override fun appendRowId(builder: DdlBuilder, alias: String): DdlBuilder =
    builder.symbol(",").space().literal("ROWID")

  /**
   * Views are editable here; any other kind, including null, is decided by the base class.
   */
  override fun isEditableTable(kind: ObjectKind?): Boolean = when (kind) {
    ObjectKind.VIEW -> true
    else -> super.isEditableTable(kind)
  }
}
