package com.intellij.database.dialects.mysqlbase.generator

import com.intellij.database.dialects.base.generator.producers.AlterProducer

/**
 * Whether the alteration changes the definer of a routine, view, trigger or event: MySQL has no `alter` that
 * changes it, so the object is defined anew. A target without a definer keeps the source's; an account is
 * compared with its quotes left out and its host in lower case.
 */
fun checkAlterDefiner(producer: AlterProducer<*>, from: String?, to: String?): Boolean =
  to != null && account(from) != account(to)

/**
 * This splits at the last @, so an @ in the user stays there. Quotes are stripped from both sides
 * and the host is lowercased, e.g. `'bob'@'LOCALHOST'` gives bob@localhost.
 */
private fun account(definer: String?): String? {
  if (definer == null) return null
  val at = definer.lastIndexOf('@')
  fun unquote(s: String) = s.trim().removeSurrounding("`").removeSurrounding("'").removeSurrounding("\"")
  return if (at < 0) unquote(definer) else unquote(definer.substring(0, at)) + "@" + unquote(definer.substring(at + 1)).lowercase()
}
