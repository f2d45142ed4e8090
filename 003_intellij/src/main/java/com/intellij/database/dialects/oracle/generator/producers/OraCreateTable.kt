/*
 * Generates Oracle create table scripts. If the table has a row type object name, it is an object
 * table and gets a single "create table … of type" statement. Otherwise the base CreateTable flow
 * runs with the overridden hooks. The header hook adds "global temporary" for temporary tables.
 * The footer hook adds at most one storage clause. Comments are offered only for basic tables.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.oracle.model.OraTable
import com.intellij.database.dialects.oracle.model.properties.OraTableType
import com.intellij.database.dialects.oracle.model.properties.TableOrganization
import com.intellij.database.script.generator.ScriptingCapabilities
import com.intellij.database.script.generator.ScriptingOptionStatic

class OraCreateTable(context: ScriptingContext,
                     element: OraTable) : CreateTable<OraTable>(context, element) {

  override fun produceCreate() {
    // The early return keeps the base produceCreate from running for object tables.
    if (element.rowTypeObjectName != null) {
      generateObjectTable()
      return
    }
    super.produceCreate()
  }

  private fun generateObjectTable() {
    // the row type is qualified with its schema only when it lives in another schema
    val dOowner = element.rowTypeSchemaName?.takeIf { it != element.schemaName }
    // The value is non-null here because the only caller checks it first. If the row type schema
    // equals the table's schema, the type name is written alone. Otherwise it is written as
    // owner.type, with each part quoted according to the code style's quotes priority.
    val dotype = element.rowTypeObjectName!!.let {
      if (dOowner == null) {
        context.naming.catToScript(it, null, options[ScriptingOptionStatic.CODE_STYLE].quotesPriority)
      }
      else "${context.naming.catToScript(dOowner, null, options[ScriptingOptionStatic.CODE_STYLE].quotesPriority)}" +
           ".${context.naming.catToScript(it, null, options[ScriptingOptionStatic.CODE_STYLE].quotesPriority)}"
    }
    newCoding {
      +"create table" + fqName() + "of" + dotype
    }
  }

  override fun ScriptingContext.NewCodingAdapter.produceHeader() {
    // A temporary table switches the keyword sequence to "create global temporary table". The rest
    // of the header is the same in both branches.
    if (element.isTemporary) {
      +"create global temporary table" + ifNotExists(this@OraCreateTable, element.kind, false) + fqName()
    }
    else {
      +"create table" + ifNotExists(this@OraCreateTable, element.kind, false) + fqName()
    }
  }

  override fun produceFooter() {
    sqlClause {
      with(element) {
        // Only one clause is chosen, in priority order: cluster, then index organization, then
        // temporary. For example, a temporary table in a cluster gets no on commit clause.
        if (clusterName != null) {
          val cn = context.naming.catToScript(clusterName!!, null, options[ScriptingOptionStatic.CODE_STYLE].quotesPriority)
          val cols = clusterColNames.scr
          +"cluster" + cn + "(" - cols - ")"
        }
        else if (organization == TableOrganization.INDEX) {
          +"organization index"
        }
        else if (isTemporary) {
          // isTemporaryPreserve chooses whether rows survive a commit.
          if (isTemporaryPreserve) +"on commit preserve rows" else +"on commit delete rows"
        }
      }
    }
  }

  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> {
    // Tables of any type other than BASIC report comments as unsupported.
    return if (element.tableType == OraTableType.BASIC) SUPPORTED
    else UNSUPPORTED
  }

  override fun produceComment(exists: Boolean, comment: String?) {
    // The comment statement is issued with the object kind "table".
    commentStatement(this, "table", comment)
  }
}
