// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types.domain;

import com.intellij.database.data.types.ConversionPoint;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.NotNull;

import java.util.Locale;

/** A domain serving the type of its name (in any case, with or without a size such as {@code (10)}). */
public class SimpleDomain implements Domain {
  private final String myName;
  private final ConversionPoint myConversionPoint;
  private final PhysicalDomainType myPhysicalType;
  private OperationSupport myOperationSupport = OperationSupport.SUPPORTS_EQUALITY;

  public SimpleDomain(@NotNull String name, @NotNull ConversionPoint conversionPoint, @NotNull PhysicalDomainType physicalType) {
    myName = name;
    myConversionPoint = conversionPoint;
    myPhysicalType = physicalType;
  }

  @Override
  public @NotNull String simpleName() {
    return myName;
  }

  public @NotNull ConversionPoint getConversionPoint() {
    return myConversionPoint;
  }

  public @NotNull PhysicalDomainType getPhysicalType() {
    return myPhysicalType;
  }

  @Override
  public boolean isSuitable(@NotNull ColumnDescriptor descriptor) {
    String typeName = descriptor.getTypeName().toLowerCase(Locale.ROOT);
    int paren = typeName.indexOf('(');
    return (paren < 0 ? typeName : typeName.substring(0, paren)).trim().equals(myName.toLowerCase(Locale.ROOT));
  }

  @Override
  public @NotNull OperationSupport getOperationSupport() {
    return myOperationSupport;
  }

  public @NotNull SimpleDomain withOperationSupport(@NotNull OperationSupport operationSupport) {
    myOperationSupport = operationSupport;
    return this;
  }

  @Override
  public String toString() {
    return myName;
  }
}
