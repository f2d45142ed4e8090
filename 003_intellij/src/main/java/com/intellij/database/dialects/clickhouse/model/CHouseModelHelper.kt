/*
 * Adapts the generic model helper for ClickHouse. Grid completion looks through Nullable wrappers.
 * Enum values drop their numeric mapping before unquoting. Example users get an empty password.
 */
package com.intellij.database.dialects.clickhouse.model

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.datagrid.DataConsumer
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.model.DataType
import com.intellij.database.model.ModelHelper
import com.intellij.database.model.ModelHelperCore
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.properties.DataTypeFactory

object CHouseModelHelper : ModelHelper() {
  override fun getDataTypeForGridCompletion(grid: DataGrid, column: ModelIndex<DataConsumer.Column>): DataType? {
    return super.getDataTypeForGridCompletion(grid, column)?.let {
      // A Nullable(T) column completes as its inner type T, which is rebuilt from the vague
      // argument; any other type is returned unchanged.
      if (it.typeName == "Nullable") {
        DataTypeFactory.of(it.vagueArg)
      }
      else {
        it
      }
    }
  }

  override fun unquoteEnumValue(value: String): String {
    // skip numeric mapping like 'a'=1, e.g. Nullable(Enum8('a'=1,'b'=2))
    val actualValue = value.lastIndexOf("=").takeIf { it >= 0 && value.indexOf("'", it + 1) < 0 }?.let {
      // For 'a'=1 the last '=' is at index 3 and no quote follows it, so 'a' is passed on. For
      // 'a=b' a quote follows the '=', so the value stays whole.
      value.substring(0, it).trim()
    } ?: value
    return super.unquoteEnumValue(actualValue)
  }

  override fun fillPropertiesWithExamples(e: BasicModElement, variant: ModelHelperCore.ObjectKindVariant, vars: MutableMap<String, String>) {
    super.fillPropertiesWithExamples(e, variant, vars)
    if (e is CHouseUser) {
      e.password = OneTimeString("")
      // The example variable is an empty SQL string literal, matching the empty password set on
      // the line above.
      vars["password"] = "''"
    }
  }
}
