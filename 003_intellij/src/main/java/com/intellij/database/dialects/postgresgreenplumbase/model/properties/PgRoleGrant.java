package com.intellij.database.dialects.postgresgreenplumbase.model.properties;

import java.util.Objects;

/** A membership of a role in another role (pg_auth_members): the other role's id and whether it may be granted on. */
public final class PgRoleGrant {
  /**
   * The id of the role the member belongs to, not of the member.
   */
  public final long roleId;
  public final boolean adminOption;

  public PgRoleGrant(long roleId, boolean adminOption) {
    this.roleId = roleId;
    this.adminOption = adminOption;
  }

  @Override
  public boolean equals(Object o) {
    // Two grants of the same role differ when only one has the admin option.
    return o instanceof PgRoleGrant g && g.roleId == roleId && g.adminOption == adminOption;
  }

  @Override
  public int hashCode() {
    return Objects.hash(roleId, adminOption);
  }

  /** The role id, followed by an asterisk with the admin option. */
  @Override
  public String toString() {
    return roleId + (adminOption ? "*" : "");
  }
}
