// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;
import org.jetbrains.annotations.NotNull;

/** Values the grid shows as text and cannot edit. */
public class UnknownDomain extends SimpleDomain {
  public UnknownDomain(@NotNull String name) {
    super(name, ConversionPoint.TEXT, PhysicalDomainType.UNKNOWN);
    withOperationSupport(OperationSupport.SUPPORTS_NOTHING);
  }
}
