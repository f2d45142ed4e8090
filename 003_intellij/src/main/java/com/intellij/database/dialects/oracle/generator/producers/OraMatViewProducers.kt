package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.oracle.model.OraMatView
import com.intellij.database.dialects.oracle.model.properties.OraMatViewRefreshMethod
import com.intellij.openapi.util.text.StringUtil

/** How the materialized view is refreshed, as its definition says it: `refresh fast on commit`, `never refresh`. */
fun getRefreshSpecification(view: OraMatView): String =
  if (view.refreshMethod == OraMatViewRefreshMethod.NEVER) "never refresh"
  else "refresh " + StringUtil.toLowerCase(view.refreshMethod.name) + " on " + StringUtil.toLowerCase(view.refreshMode.name)
