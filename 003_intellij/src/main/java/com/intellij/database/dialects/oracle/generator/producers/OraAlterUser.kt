/*
 * Generates Oracle alter user statements. The constructor computes change flags for six user
 * properties, and the password uses its own password flag. Comment changes and renames are
 * refused. Each remaining flag maps to one alter user statement built from the target to.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.oracle.model.OraUser
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.script.generator.ScriptingCapabilities

class OraAlterUser(context: ScriptingContext,
                   elements: ElementAlteration<out OraUser>) : AlterProducer<OraUser>(context, elements) {
  init {
    computeFlag(OraUser.LOCKED)
    computeFlag(OraUser.EXPIRED)
    computeFlag(OraUser.DEFAULT_TABLESPACE)
    computeFlag(OraUser.TEMPORARY_TABLESPACE)
    computeFlag(OraUser.PROFILE)
    computePasswordFlag(OraUser.PASSWORD)
  }

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceFlag(id: BasicMetaProperty<*>, produced: MutableSet<BasicMetaProperty<*>>) {
    when (id) {
      OraUser.LOCKED -> produceAlterLocked()
      OraUser.DEFAULT_TABLESPACE -> produceAlterDefaultTablespace()
      OraUser.TEMPORARY_TABLESPACE -> produceAlterTemporaryTablespace()
      OraUser.PROFILE -> produceAlterProfile()
      // The password and expiry flags are handled together, and both are added to produced. When
      // to is expired, only "password expire" is emitted. For example, a user whose password
      // changes and who also becomes expired gets no "identified by" statement in this pass.
      OraUser.PASSWORD, OraUser.EXPIRED -> {
        produced += OraUser.PASSWORD
        produced += OraUser.EXPIRED
        if (!to.isExpired) {
          produceAlterPassword()
        }
        else {
          produceAlterExpire()
        }
      }
      else -> super.produceFlag(id, produced)
    }
  }

  private fun produceAlterLocked() {
    // The choice between lock and unlock follows the target's isLocked value, not the old value.
    newCoding {
      +"alter user" + fqToName() + "account" + (if (to.isLocked) "lock" else "unlock")
    }
  }

  private fun produceAlterPassword() {
    newCoding {
      +"alter user" + fqToName() + "identified by" + to.password
    }
  }

  private fun produceAlterExpire() {
    newCoding {
      +"alter user" + fqToName() + "password expire"
    }
  }

  /**
   * The tablespace and profile statements each name the target's value through scr.
   */
  private fun produceAlterDefaultTablespace() {
    newCoding {
      +"alter user" + fqToName() + "default tablespace" + to.defaultTablespace.scr
    }
  }

  private fun produceAlterTemporaryTablespace() {
    newCoding {
      +"alter user" + fqToName() + "temporary tablespace" + to.temporaryTablespace.scr
    }
  }
  
  private fun produceAlterProfile() {
    newCoding {
      +"alter user" + fqToName() + "profile" + to.profile.scr
    }
  }
}
