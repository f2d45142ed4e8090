/*
 * Picks the script producers for BigQuery. A routine being created goes to BigQueryCreateRoutine,
 * and anything that is a BigQueryLikeView being dropped goes to BigQueryDropView. Every other
 * element, for either kind of statement, falls through to the producers BaseScriptGeneratorHelper
 * chooses for Dbms.BIGQUERY.
 */
package com.intellij.database.dialects.bigquery.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.BaseScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.bigquery.generator.producers.BigQueryCreateRoutine
import com.intellij.database.dialects.bigquery.generator.producers.BigQueryDropView
import com.intellij.database.dialects.bigquery.model.BigQueryLikeView
import com.intellij.database.dialects.bigquery.model.BigQueryRoutine
import com.intellij.database.model.basic.BasicElement

/** BigQuery's script generator: its routines and views have producers of their own. */
object BigQueryScriptGeneratorHelper : BaseScriptGeneratorHelper(Dbms.BIGQUERY) {
  /**
   * Only routines get a BigQuery producer for creation, so views are still created by the base
   * producer even though their drop is BigQuery's own.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is BigQueryRoutine -> BigQueryCreateRoutine(context, element)
    else -> super.createProducer(context, element)
  }

  /**
   * The test is on BigQueryLikeView, not BigQueryView, so every type built on that interface is
   * dropped through BigQueryDropView.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> = when (element) {
    is BigQueryLikeView -> BigQueryDropView(context, element)
    else -> super.createDropProducer(context, element)
  }
}
