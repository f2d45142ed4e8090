// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;
import org.jetbrains.annotations.NotNull;

public class BooleanDomain extends SimpleDomain {
  public BooleanDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint) {
    super(name, conversionPoint, PhysicalDomainType.UNKNOWN);
  }
}
