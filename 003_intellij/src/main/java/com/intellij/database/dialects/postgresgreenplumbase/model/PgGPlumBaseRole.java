/*
 * Describes a server role: whether it can log in, its connection limit, its configuration entries,
 * its expiry text and its memberships in other roles. The introspector collects a role's
 * membership rows and then sets them as one whole list.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRoleGrant;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A role of a PostgreSQL or Greenplum server. */
public interface PgGPlumBaseRole extends BasicIdentifiedElement {
  boolean isCanLogin();

  void setCanLogin(boolean canLogin);

  long getConnectionLimit();

  @NotNull List<String> getConfig();

  @Nullable String getValidUntil();

  /** The roles the role is a member of. */
  @NotNull List<PgRoleGrant> getRoleGrants();

  /**
   * Replaces the whole list. The introspector passes only the grants of one role, filtered to
   * PgRoleGrant instances.
   */
  void setRoleGrants(@Nullable List<PgRoleGrant> roleGrants);

  BasicMetaProperty<Long> CONNECTION_LIMIT = BasicMetaProperty.create("ConnectionLimit", PropertyConverter.T_LONG, PgGPlumBaseRole.class);
  BasicMetaProperty<List<String>> CONFIG = BasicMetaProperty.create("Config", List.class, PgGPlumBaseRole.class);
  BasicMetaProperty<String> VALID_UNTIL = BasicMetaProperty.create("ValidUntil", PropertyConverter.T_STRING, PgGPlumBaseRole.class);
}
