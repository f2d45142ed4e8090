/*
 * Generates scripts that alter a stored routine in the MySQL dialect family. Renames and
 * definition changes are done by dropping and recreating the routine. Changes to security mode,
 * SQL access and comment can each go out as a separate alter statement, built from the target
 * routine's lower-cased kind name and scripted name. produceFlag routes each changed property to
 * its producer. When the whole definition is recreated, security, access and comment are marked as
 * already produced, so no separate statement is emitted for them.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterRoutine
import com.intellij.database.dialects.base.generator.producers.DEFINITION_FLAG_ID
import com.intellij.database.dialects.mysqlbase.generator.checkAlterDefiner
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoutine
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability
import com.intellij.openapi.util.text.StringUtil

internal class MysqlBaseAlterRoutine(context: ScriptingContext, elements: ElementAlteration<out MysqlBaseRoutine>)
  : AlterRoutine<MysqlBaseRoutine>(context, elements) {
  init {
    computeFlag(MysqlBaseRoutine.ROUTINE_KIND)
    computeFlag(MysqlBaseRoutine.SECURITY_DEFINER)
    computeFlag(MysqlBaseRoutine.DETERMINISTIC)
    computeFlag(MysqlBaseRoutine.SQL_ACCESS)
  }

  override fun produceRename() {
    produceDropCreate();
  }

  override fun produceAlterDefinition() {
    produceDropCreate()
  }

  /**
   * A rename is never handled here because produceRename already recreates the routine. A changed
   * definer, or a comment changed to null, forces the full recreate.
   */
  override fun checkAlterDefinition(): Boolean = when {
    isAnyRename() -> false
    checkAlterDefiner(this, element.definer, to.definer) -> true
    flags[BasicModNamedElement.COMMENT] && to.comment == null -> true
    else -> super.checkAlterDefinition()
  }

  override fun produceFlag(id: BasicMetaProperty<*>, produced: MutableSet<BasicMetaProperty<*>>) {
    when (id) {
      DEFINITION_FLAG_ID -> {
        // the full definition is recreated, so these properties are covered as well
        produced.add(id)
        produced.add(MysqlBaseRoutine.SECURITY_DEFINER)
        produced.add(MysqlBaseRoutine.SQL_ACCESS)
        produced.add(MysqlBaseRoutine.COMMENT)
        produceAlterDefinition()
      }

      MysqlBaseRoutine.SECURITY_DEFINER -> alterSecurity()

      MysqlBaseRoutine.SQL_ACCESS -> alterSqlAccess()

      else -> {
        super.produceFlag(id, produced)
      }
    }
  }

  private fun alterSecurity() {
    newCoding {
      +"alter" + StringUtil.toLowerCase(routineKindStrict(to).name) + toNameScr() + "security" +
      if (to.isSecurityDefiner) "definer"
      else "invoker"
    }
  }

  private fun alterSqlAccess() {
    newCoding {
      +"alter" + StringUtil.toLowerCase(routineKindStrict(to).name) + toNameScr() + to.sqlAccess.sql
    }
  }

  override fun produceAlterComment() {
    newCoding {
      +"alter" + StringUtil.toLowerCase(routineKindStrict(to).name) + toNameScr() + "comment" + getSqlString(to.comment ?: "")
    }
  }

  override fun canAlter(prop: BasicMetaProperty<*>): VersionedCapability<Boolean> {
    return when (prop) {
      // Routine kind and determinism are reported as not alterable in place, so changing them
      // cannot use a separate alter statement.
      MysqlBaseRoutine.ROUTINE_KIND -> UNSUPPORTED
      MysqlBaseRoutine.DETERMINISTIC -> UNSUPPORTED
      else -> super.canAlter(prop)
    }
  }
}
