// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;
import org.jetbrains.annotations.NotNull;

/** Whole numbers between a least and a greatest value. */
public class IntegerDomain extends SimpleDomain {
  public final double min;
  public final double max;

  public IntegerDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, double min, double max) {
    super(name, conversionPoint, PhysicalDomainType.UNKNOWN);
    this.min = min;
    this.max = max;
  }
}
