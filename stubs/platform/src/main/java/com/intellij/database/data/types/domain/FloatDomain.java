// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;
import org.jetbrains.annotations.NotNull;

/** Floating-point numbers between a least and a greatest value. */
public class FloatDomain extends SimpleDomain {
  public final double min;
  public final double max;

  public FloatDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, double min, double max) {
    super(name, conversionPoint, PhysicalDomainType.UNKNOWN);
    this.min = min;
    this.max = max;
  }
}
