/*
 * Emits a BigQuery drop view statement for a view-like element: the keyword, then the base class's
 * if-exists clause, then the qualified name.
 */
package com.intellij.database.dialects.bigquery.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropView
import com.intellij.database.dialects.bigquery.model.BigQueryLikeView

class BigQueryDropView(context: ScriptingContext, element: BigQueryLikeView) : DropView<BigQueryLikeView>(context, element) {
  override fun produceDrop() {
    newCoding {
      + "drop view" + ifExists() + fqName()
    }
  }
}
