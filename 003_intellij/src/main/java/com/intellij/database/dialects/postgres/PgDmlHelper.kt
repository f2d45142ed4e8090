/*
 * Adapts the base DML helper for PostgreSQL, using the CTID system column as the row identity and
 * treating views as editable.
 */
package com.intellij.database.dialects.postgres

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.BaseDmlHelper
import com.intellij.database.model.ObjectKind
import com.intellij.database.util.DdlBuilder

class PgDmlHelper(dbms: Dbms) : BaseDmlHelper(dbms) {
  /**
   * Appends a comma and then CTID, so the row id follows an existing select list.
   */
  override fun appendRowId(builder: DdlBuilder, alias: String): DdlBuilder = builder.symbol(",").space().literal("CTID")

  /**
   * Views return true directly; every other kind, including null, defers to the base rule.
   */
  override fun isEditableTable(kind: ObjectKind?) = if (kind == ObjectKind.VIEW) true else super.isEditableTable(kind)
}
