// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;
import org.jetbrains.annotations.NotNull;

/** Exact decimal numbers of a precision and scale. */
public class Number2Domain extends SimpleDomain {
  public final int maxPrecision;
  public final int maxScale;
  public final boolean unsigned;

  public Number2Domain(@NotNull String name, @NotNull ConversionPoint conversionPoint, int maxPrecision, int maxScale, boolean unsigned) {
    super(name, conversionPoint, PhysicalDomainType.UNKNOWN);
    this.maxPrecision = maxPrecision;
    this.maxScale = maxScale;
    this.unsigned = unsigned;
  }
}
