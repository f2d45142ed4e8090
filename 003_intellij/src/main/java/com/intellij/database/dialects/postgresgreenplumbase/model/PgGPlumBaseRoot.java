package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.Grants;
import org.jetbrains.annotations.NotNull;

/** The root of a PostgreSQL or Greenplum model. */
public interface PgGPlumBaseRoot extends BasicModRoot {
  /**
   * Roles and tablespaces belong to the server, not to a database, so they hang off the root.
   */
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseRole> getRoles();

  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseTablespace> getTablespaces();

  /** The grants on the objects of the server: databases, schemas, tables, routines and their columns. */
  @NotNull Grants<PgObjectGrant> getGrants();

  /**
   * Replaced as a whole; retrieveAcls builds the new set from the kept grants and the ones just
   * read.
   */
  void setGrants(@NotNull Grants<PgObjectGrant> grants);
}
