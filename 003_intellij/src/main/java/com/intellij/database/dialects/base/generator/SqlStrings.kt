package com.intellij.database.dialects.base.generator

/** The text as an SQL string literal, see [sqlString]. */
fun getSqlString(text: String): String = text.sqlString
