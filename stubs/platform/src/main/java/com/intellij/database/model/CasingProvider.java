// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import com.intellij.database.util.Casing;

/** The casings an engine applies to plain and to quoted identifiers. */
public final class CasingProvider {
  public static final Casing MIXED_CASING = new Casing(Casing.Case.MIXED, Casing.Case.MIXED);
  public static final Casing LOWER_CASING = new Casing(Casing.Case.LOWER, Casing.Case.MIXED);
  public static final Casing UPPER_CASING = new Casing(Casing.Case.UPPER, Casing.Case.MIXED);
  public static final Casing PLAIN_LOWER_CASING = new Casing(Casing.Case.LOWER, Casing.Case.EXACT);
  public static final Casing EXACT_CASING = new Casing(Casing.Case.EXACT, Casing.Case.EXACT);

  private CasingProvider() {
  }
}
