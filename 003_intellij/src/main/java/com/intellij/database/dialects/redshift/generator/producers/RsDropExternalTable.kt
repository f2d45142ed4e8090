/*
 * Builds the drop statement for a Redshift external table: "drop table", the if-exists part, the
 * scripted schema name, a dot and the table name.
 */
package com.intellij.database.dialects.redshift.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropTable
import com.intellij.database.dialects.redshift.model.RsExternalTable
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.sql.formatter.settings.SqlCodeStyleSettings

class RsDropExternalTable(context: ScriptingContext, element: RsExternalTable) : DropTable<RsExternalTable>(context, element) {
  override fun produceDrop() {
    newCoding {
      +"drop table" + ifExists() + orError(element.schemaName?.let { context.naming.catToScript(it, null, (options[ScriptingOptionStatic.CODE_STYLE] as SqlCodeStyleSettings).quotesPriority) }) - "." - nameScr()
    }
  }
}
