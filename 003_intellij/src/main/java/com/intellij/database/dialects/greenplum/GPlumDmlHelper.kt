/*
 * Adjusts the base DML helper for Greenplum so that rows are identified by CTID and views count as
 * editable.
 */
package com.intellij.database.dialects.greenplum

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.BaseDmlHelper
import com.intellij.database.model.ObjectKind
import com.intellij.database.util.DdlBuilder

class GPlumDmlHelper(dbms: Dbms) : BaseDmlHelper(dbms) {
  override fun appendRowId(builder: DdlBuilder, alias: String): DdlBuilder {
    // The alias is ignored, so ", CTID" is appended unqualified.
    return builder.symbol(",").space().literal("CTID")
  }

  override fun isEditableTable(kind: ObjectKind?): Boolean {
    return if (kind == ObjectKind.VIEW) true else super.isEditableTable(kind)
  }
}
