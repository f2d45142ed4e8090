/*
 * Decides where and how a row limit is written for the generic dialect, depending on the DBMS.
 * getPlaceForLimit reports the position, and appendLimit writes the clause. Both check the same
 * DBMS groups, so they agree on each database. A registry flag can turn limits off entirely.
 */
package com.intellij.database.dialects.generic

import com.intellij.database.Dbms
import com.intellij.database.dialects.DatabaseDialectEx
import com.intellij.database.dialects.base.BaseDmlHelper
import com.intellij.database.dialects.base.LimitPlace
import com.intellij.database.model.ObjectKind
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DdlBuilder
import com.intellij.openapi.util.registry.Registry

class GenericDmlHelper(dbms: Dbms) : BaseDmlHelper(dbms) {
  override fun getPlaceForLimit(): LimitPlace {
    return when {
      // Tibero is checked first because it alone gets BOTH; its rowNumLimit is told whether it is
      // writing the beginning part.
      dbms == Dbms.TIBERO -> LimitPlace.BOTH
      dbms in DEFAULT_LIMIT_DBS || dbms == Dbms.FILEMAKER -> LimitPlace.END
      else -> LimitPlace.BEGIN
    }
  }

  override fun appendLimit(builder: DdlBuilder,
                           dialect: DatabaseDialectEx,
                           limit: Int,
                           offset: Int,
                           atBeginning: Boolean): DdlBuilder {
    return when {
      // With the flag off or an unlimited page size, the builder comes back unchanged.
      !shouldUseLimit() || DbImplUtil.isPageSizeUnlimited(limit) -> builder

      dbms in DEFAULT_LIMIT_DBS -> {
        super.appendLimit(builder, dialect, limit, offset, atBeginning)
      }
      dbms in TOP_LIMIT_DBS -> {
        top(builder, "TOP", limit)
      }
      // Ingres uses the FIRST keyword where the TOP group uses TOP.
      dbms == Dbms.INGRES -> top(builder, "FIRST", limit)
      dbms == Dbms.TIBERO -> rowNumLimit(builder, limit, atBeginning)
      dbms == Dbms.FILEMAKER -> fetchFirst(builder, limit)
      else -> builder
    }
  }

  override fun isEditableTable(kind: ObjectKind?): Boolean {
    // Only the five listed DBMSs treat views as editable; other kinds go to the base rule.
    if (kind == ObjectKind.VIEW) {
      return when (dbms) {
        Dbms.FIREBIRD, Dbms.INFORMIX, Dbms.TERADATA, Dbms.OPENEDGE, Dbms.TIBERO -> true
        else -> false
      }
    }
    return super.isEditableTable(kind)
  }

  private fun shouldUseLimit(): Boolean {
    // The limit is on unless this registry key is set to false.
    return Registry.`is`("database.generic_dialect.limit", true)
  }
}
