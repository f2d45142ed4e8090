package com.intellij.database.dialects.mysqlbase.model.properties;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/** A role granted to an account, with or without the right to grant it on. */
public final class MysqlRoleGrant {
  public final @NotNull String role;
  public final boolean adminOption;

  public MysqlRoleGrant(@NotNull String role, boolean adminOption) {
    this.role = role;
    this.adminOption = adminOption;
  }

  @Override
  public boolean equals(Object o) {
    // Grants are equal only with the same role and the same admin option, which are the fields
    // hashCode uses.
    return o instanceof MysqlRoleGrant g && g.role.equals(role) && g.adminOption == adminOption;
  }

  @Override
  public int hashCode() {
    return Objects.hash(role, adminOption);
  }

  @Override
  public String toString() {
    // For example, role r with the option prints as `r with admin option`.
    return adminOption ? role + " with admin option" : role;
  }
}
