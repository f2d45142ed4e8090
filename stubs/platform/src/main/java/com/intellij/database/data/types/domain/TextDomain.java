// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;
import org.jetbrains.annotations.NotNull;

/** Text values, of a size up to a limit; a fixed-size type pads its values. */
public class TextDomain extends SimpleDomain {
  public final int maxSize;
  public final int defaultSize;
  public final boolean fixedSize;
  public final boolean sizeOptional;

  public TextDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, int maxSize) {
    this(name, conversionPoint, maxSize, 0, false, true);
  }

  public TextDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, int maxSize, int defaultSize, boolean fixedSize,
                    boolean sizeOptional) {
    super(name, conversionPoint, PhysicalDomainType.UNKNOWN);
    this.maxSize = maxSize;
    this.defaultSize = defaultSize;
    this.fixedSize = fixedSize;
    this.sizeOptional = sizeOptional;
    withOperationSupport(OperationSupport.SUPPORTS_LIKE);
  }
}
