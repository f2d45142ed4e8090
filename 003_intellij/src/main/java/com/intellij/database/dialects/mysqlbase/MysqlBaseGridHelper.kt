/*
 * Gives a grid column the ZERO_PADDING attribute when its MySQL-family data type has a suffix
 * ending in zerofill; all other columns get no attributes.
 */
package com.intellij.database.dialects.mysqlbase

import com.intellij.database.Dbms
import com.intellij.database.datagrid.DataConsumer.Column.Attribute
import com.intellij.database.datagrid.GridHelper
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseLikeColumn
import com.intellij.database.model.DasColumn
import com.intellij.database.util.DbImplUtil

class MysqlBaseGridHelper(val dbms: Dbms) : GridHelper {
  override fun getAttributes(column: DasColumn): Set<Attribute> {
    // Columns that do not unwrap to a MySQL-like column, have no data type or have no suffix all
    // return an empty set.
    val type = (DbImplUtil.unwrap(column) as? MysqlBaseLikeColumn)?.getDataType() ?: return emptySet()
    val suffix = type.suffix ?: return emptySet()

    // Example: the suffix "unsigned ZEROFILL" matches case-insensitively and gives {ZERO_PADDING},
    // while "unsigned" alone gives an empty set.
    return if (suffix.endsWith("zerofill", ignoreCase = true)) setOf(Attribute.ZERO_PADDING) else emptySet()
  }
}
