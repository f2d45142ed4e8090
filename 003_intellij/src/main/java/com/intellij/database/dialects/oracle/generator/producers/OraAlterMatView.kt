/*
 * Generates Oracle scripts that alter a materialized view. The constructor records which of five
 * properties differ between element and the target to. Modifiable, prebuilt and tablespace changes
 * are reported as unsupported. A change to the refresh method or mode becomes one combined
 * statement. Renames and query changes are routed to a drop and re-create.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.oracle.model.OraMatView
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.script.generator.ScriptingCapabilities

class OraAlterMatView(context: ScriptingContext,
                      elements: ElementAlteration<out OraMatView>) : AlterView<OraMatView>(context, elements) {

  init {
    // Each flag pairs a property with whether its value differs between element and to.
    flags.add(OraMatView.MODIFIABLE, element.isModifiable != to.isModifiable)
    flags.add(OraMatView.PREBUILT, element.isPrebuilt != to.isPrebuilt)
    flags.add(OraMatView.REFRESH_METHOD, element.refreshMethod != to.refreshMethod)
    flags.add(OraMatView.REFRESH_MODE, element.refreshMode != to.refreshMode)
    flags.add(OraMatView.TABLESPACE_NAME, element.tablespaceName != to.tablespaceName)
  }

  override fun canAlter(prop: BasicMetaProperty<*>): ScriptingCapabilities.VersionedCapability<Boolean> {
    // Only these three properties are refused; every other property uses the AlterView answer.
    return if (prop == OraMatView.MODIFIABLE || prop == OraMatView.PREBUILT || prop == OraMatView.TABLESPACE_NAME) UNSUPPORTED else super.canAlter(prop)
  }

  override fun produceFlag(id: BasicMetaProperty<*>, produced: MutableSet<BasicMetaProperty<*>>) {
    // Either refresh property leads to one statement that carries the whole refresh specification
    // of to. Both properties are added to produced because that single statement covers both of
    // them.
    if (id == OraMatView.REFRESH_METHOD || id == OraMatView.REFRESH_MODE) {
      produced += OraMatView.REFRESH_METHOD
      produced += OraMatView.REFRESH_MODE
      produceAlterRefreshSpec()
    }
    else {
      super.produceFlag(id, produced)
    }
  }

  private fun produceAlterRefreshSpec() {
    newCoding {
      +"alter materialized view" + fqToName() + getRefreshSpecification(to)
    }
  }

  override fun produceAlterComment() {
    commentStatement(this, "materialized view")
  }

  /**
   * This is true only when no rename is pending and the base check agrees.
   */
  override fun checkQuery(): Boolean = !isAnyRename() && super.checkQuery()

  /**
   * A rename is carried out by dropping and re-creating the view, the same path that query changes
   * take.
   */
  override fun produceRename() {
    produceDropCreate()
  }

  override fun produceAlterQuery() {
    produceDropCreate()
  }
}
