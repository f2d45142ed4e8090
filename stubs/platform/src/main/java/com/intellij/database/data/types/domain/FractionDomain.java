// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;
import org.jetbrains.annotations.NotNull;

/** Date-time values with fractions of a second, up to a precision. */
public class FractionDomain extends SimpleDomain {
  public final int defaultFraction;
  public final int maxFraction;
  public final boolean fractionRequired;

  public FractionDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, @NotNull PhysicalDomainType physicalType,
                        int defaultFraction, int maxFraction, boolean fractionRequired) {
    super(name, conversionPoint, physicalType);
    this.defaultFraction = defaultFraction;
    this.maxFraction = maxFraction;
    this.fractionRequired = fractionRequired;
  }
}
