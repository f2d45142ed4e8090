package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import org.jetbrains.annotations.NotNull;

/** A foreign data wrapper of a PostgreSQL or Greenplum database. */
public interface PgGPlumBaseForeignDataWrapper extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
  /**
   * Servers are named and identified within their wrapper, so one is found by name or object id.
   */
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseForeignServer> getForeignServers();
}
