package com.intellij.database.dialects.postgresbase.model.properties;

import com.intellij.database.model.properties.Grants;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;

/** Makes the grants of PostgreSQL-family models. */
public final class PgObjectGrantController {
  /**
   * The only instance, since the constructor is private.
   */
  public static final PgObjectGrantController INSTANCE = new PgObjectGrantController();

  /**
   * One shared empty instance, handed out for every element with no grants.
   */
  private final Grants<PgObjectGrant> myNoGrants = new Grants<>(Collections.emptyList());

  private PgObjectGrantController() {
  }

  /** The grants of an element that has none: the default of every grants property. */
  public @NotNull Grants<PgObjectGrant> getNoGrants() {
    return myNoGrants;
  }
}
