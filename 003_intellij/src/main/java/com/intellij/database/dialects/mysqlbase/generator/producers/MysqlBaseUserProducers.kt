/*
 * Builds pieces of MySQL-family account DDL: account and role names, the grant-role statement, and
 * the "identified" and "require" clauses of a user definition. Names are quoted only when the
 * naming service rejects them as plain. The clause helpers extend their ElementProducer receiver's
 * output, so they must be called while it is producing a user statement.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.sqlString
import com.intellij.database.dialects.mysqlbase.generator.MysqlBaseNamingService
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseUser
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlRoleGrant
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlSslType
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.openapi.util.text.StringUtil

/**
 * Resource-limit and SSL properties of a user, kept apart from the authentication properties in
 * AUTH_OPTS.
 */
internal val USER_OPTS: List<BasicMetaProperty<out Any>> = listOf(MysqlBaseUser.SSL_CIPHER, MysqlBaseUser.SSL_TYPE,
  MysqlBaseUser.X509_ISSUER, MysqlBaseUser.X509_SUBJECT, MysqlBaseUser.MAX_CONNECTIONS,
  MysqlBaseUser.MAX_QUESTIONS, MysqlBaseUser.MAX_UPDATES, MysqlBaseUser.MAX_USER_CONNECTIONS)

internal val AUTH_OPTS: List<BasicMetaProperty<out CharSequence>> = listOf(MysqlBaseUser.PLUGIN, MysqlBaseUser.PASSWORD)

// The "%" host is the default and is left out of the account name
fun String?.at(host: String?): String? {
  // For example "bob".at("localhost") yields bob@localhost, with each side quoted only if needed,
  // while a "%" or null host yields just bob and a null user yields null.
  return if (this != null && host != null && host != "%") {
    "${this.sqlStringOpt()}@${host.sqlStringOpt()}"
  }
  else this?.sqlStringOpt()
}

fun String.sqlStringOpt(): String {
  return if (MysqlBaseNamingService.isPure(this)) this
  else sqlString
}

internal fun ElementProducer<*>.grantRole(fqName: String, roleGrant: MysqlRoleGrant) {
  newCoding {
    +"grant" + roleGrant.role.sqlStringOpt() + "to" + name(fqName) +
      (if (roleGrant.adminOption) "with admin option" else null)
  }

}

fun MysqlBaseUser.type(): String {
  return if (isRole()) "role" else "user"
}


fun MysqlBaseUser.isRole(): Boolean {
  return !this.isCanLogin
}

internal fun ElementProducer<*>.produceIdentified(element: MysqlBaseUser) {
  sqlClause {
    // A plugin gives "identified with plugin", plus "by password" when one exists. A password
    // alone gives "identified by password". With neither set, no words are added.
    if (element.plugin != null) {
      +"identified with" + element.plugin!!.sqlString
      element.password?.toString(false)?.let { this + "by" + it.sqlString }
    }
    else if (element.password != null) +"identified by" + element.password?.toString(false)?.sqlString
  }
}

internal fun ElementProducer<*>.produceRequire(element: MysqlBaseUser, addIfNotSet: Boolean) {
  // No SSL type and no cipher, issuer or subject means "require none"
  val noSsl = element.sslType == MysqlSslType.NONE && (element.sslCipher ?: element.x509Issuer ?: element.x509Subject) == null
  // Unless addIfNotSet is true, an account with no SSL settings gets no require clause; with it
  // set, the clause reads "require none".
  if (!addIfNotSet && noSsl) return
  sqlClause {
    +"require"
    if (noSsl) this + "none"
    // A NONE type adds no word here, so a cipher, issuer or subject can follow "require" directly.
    this + element.sslType.takeIf { it != MysqlSslType.NONE }?.let { StringUtil.toLowerCase(it.name) }
    element.sslCipher?.let { this + "cipher" + it.sqlString }
    element.x509Issuer?.let { this + "issuer" + it.sqlString }
    element.x509Subject?.let { this + "subject" + it.sqlString }
  }

}
