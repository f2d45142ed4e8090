package com.intellij.database.dialects.base.generator

/** The text as an SQL string literal: in single quotes, a quote in it doubled. */
val String.sqlString: String
  get() = "'" + replace("'", "''") + "'"
