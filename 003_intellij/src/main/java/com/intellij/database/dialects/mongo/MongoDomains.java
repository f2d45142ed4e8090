/*
 * Registers the MongoDB value domains in its constructor. Each domain links a MongoDB type name to
 * a conversion point and, for numbers and text, to value bounds. Several domains override
 * isSuitable so that a column type name from the driver also matches, compared case-insensitively,
 * for example Map for Object or Long for Int64.
 */
package com.intellij.database.dialects.mongo;

import com.intellij.database.data.types.BaseDomainRegistry;
import com.intellij.database.data.types.ConversionPoint;
import com.intellij.database.data.types.domain.BinaryDomain;
import com.intellij.database.data.types.domain.BooleanDomain;
import com.intellij.database.data.types.domain.FloatDomain;
import com.intellij.database.data.types.domain.IntegerDomain;
import com.intellij.database.data.types.domain.Number2Domain;
import com.intellij.database.data.types.domain.OperationSupport;
import com.intellij.database.data.types.domain.PhysicalDomainType;
import com.intellij.database.data.types.domain.SimpleDomain;
import com.intellij.database.data.types.domain.TextDomain;
import com.intellij.database.data.types.domain.UnknownDomain;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public class MongoDomains extends BaseDomainRegistry {
  public MongoDomains() {
    // Embedded documents convert as JSON and allow no operations, and a column typed Map matches
    // too.
    add(new SimpleDomain("Object", ConversionPoint.JSON, PhysicalDomainType.UNKNOWN){
      @Override
      public boolean isSuitable(@NotNull ColumnDescriptor descriptor) {
        return super.isSuitable(descriptor) ||
               StringUtil.equalsIgnoreCase("Map", descriptor.getTypeName());
      }
    }.withOperationSupport(OperationSupport.SUPPORTS_NOTHING));
    // Strings have no set length, so the largest int is used as the limit.
    add(new TextDomain("String", ConversionPoint.TEXT, Integer.MAX_VALUE));
    // The bounds are exactly the 32-bit int range, and a column typed Integer matches as well.
    add(new IntegerDomain("Int32", ConversionPoint.NUMBER, Integer.MIN_VALUE, Integer.MAX_VALUE) {
      @Override
      public boolean isSuitable(@NotNull ColumnDescriptor descriptor) {
        return super.isSuitable(descriptor) ||
               StringUtil.equalsIgnoreCase("Integer", descriptor.getTypeName());
      }
    });
    // The bounds are doubles approximating the 64-bit signed range, and a column typed Long
    // matches as well.
    add(new IntegerDomain("Int64", ConversionPoint.NUMBER, -9.223372036854776E18, 9.223372036854776E18) {
      @Override
      public boolean isSuitable(@NotNull ColumnDescriptor descriptor) {
        return super.isSuitable(descriptor) ||
               StringUtil.equalsIgnoreCase("Long", descriptor.getTypeName());
      }
    });
    // Precision and scale are both set to the largest int.
    add(new Number2Domain("Decimal128", ConversionPoint.BIG_DECIMAL, Integer.MAX_VALUE, Integer.MAX_VALUE, false));
    add(new BooleanDomain("Boolean", ConversionPoint.BOOLEAN));
    add(new FloatDomain("Double", ConversionPoint.DOUBLE_PRECISION, -Double.MAX_VALUE, Double.MAX_VALUE));
    add(new SimpleDomain("Array", ConversionPoint.JSON, PhysicalDomainType.UNKNOWN) {
      @Override
      public boolean isSuitable(@NotNull ColumnDescriptor descriptor) {
        return super.isSuitable(descriptor) ||
               StringUtil.equalsIgnoreCase("List", descriptor.getTypeName());
      }
    });
    // ObjectId and UUID values both convert through the UUID point.
    add(new SimpleDomain("ObjectId", ConversionPoint.UUID, PhysicalDomainType.UNKNOWN));
    add(new SimpleDomain("UUID", ConversionPoint.UUID, PhysicalDomainType.UNKNOWN));
    // A column typed Date also maps to ISODate.
    add(new SimpleDomain("ISODate", ConversionPoint.TIMESTAMP, PhysicalDomainType.TIMESTAMP) {
      @Override
      public boolean isSuitable(@NotNull ColumnDescriptor descriptor) {
        return super.isSuitable(descriptor) ||
               StringUtil.equalsIgnoreCase("Date", descriptor.getTypeName());
      }
    });
    // Timestamp, MaxKey and MinKey get only unknown domains, with no conversion of their own.
    add(new UnknownDomain("Timestamp"));
    add(new BinaryDomain("BinData", ConversionPoint.BLOB, Integer.MAX_VALUE));
    add(new UnknownDomain("MaxKey"));
    add(new UnknownDomain("MinKey"));
    // A column typed BsonRegularExpression also matches this unknown domain.
    add(new UnknownDomain("Regexp"){
      @Override
      public boolean isSuitable(@NotNull ColumnDescriptor descriptor) {
        return super.isSuitable(descriptor) ||
               StringUtil.equalsIgnoreCase("BsonRegularExpression", descriptor.getTypeName());
      }
    });
  }
}
