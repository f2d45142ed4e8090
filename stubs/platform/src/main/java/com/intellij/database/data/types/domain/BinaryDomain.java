// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;
import org.jetbrains.annotations.NotNull;

/** Bytes, of a size up to a limit. */
public class BinaryDomain extends SimpleDomain {
  public final int maxSize;
  public final int defaultSize;
  public final boolean fixedSize;
  public final boolean sizeOptional;

  public BinaryDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, int maxSize) {
    this(name, conversionPoint, PhysicalDomainType.BINARY, maxSize, -1, false, true);
  }

  public BinaryDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, @NotNull PhysicalDomainType physicalType, int maxSize,
                      int defaultSize, boolean fixedSize, boolean sizeOptional) {
    super(name, conversionPoint, physicalType);
    this.maxSize = maxSize;
    this.defaultSize = defaultSize;
    this.fixedSize = fixedSize;
    this.sizeOptional = sizeOptional;
  }
}
