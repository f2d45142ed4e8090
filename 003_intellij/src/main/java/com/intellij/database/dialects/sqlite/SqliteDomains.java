/*
 * Registers the SQLite type names the IDE recognizes, mapping each name to a domain that fixes how
 * values convert, their numeric range or length, and which operations are supported. Aliases such
 * as integer and int, or double and double precision, are added as separate entries with identical
 * settings, and every registration happens once in the constructor.
 */
package com.intellij.database.dialects.sqlite;

import com.intellij.database.data.types.BaseDomainRegistry;
import com.intellij.database.data.types.ConversionPoint;
import com.intellij.database.data.types.domain.BinaryDomain;
import com.intellij.database.data.types.domain.BooleanDomain;
import com.intellij.database.data.types.domain.FloatDomain;
import com.intellij.database.data.types.domain.FractionDomain;
import com.intellij.database.data.types.domain.IntegerDomain;
import com.intellij.database.data.types.domain.OperationSupport;
import com.intellij.database.data.types.domain.PhysicalDomainType;
import com.intellij.database.data.types.domain.SimpleDomain;
import com.intellij.database.data.types.domain.TextDomain;

public class SqliteDomains extends BaseDomainRegistry {
  /**
   * Size limits handed to the character domains below; they are used only in this constructor.
   */
  private static final int MAX_CHAR = 20;
  private static final int MAX_NCHAR = 55;
  private static final int MAX_VARCHAR = 255;

  public SqliteDomains() {
    add(new IntegerDomain("integer", ConversionPoint.NUMBER, -Integer.MIN_VALUE, Integer.MAX_VALUE));
    add(new IntegerDomain("int", ConversionPoint.NUMBER, -Integer.MIN_VALUE, Integer.MAX_VALUE));
    add(new IntegerDomain("bigint", ConversionPoint.NUMBER, -Long.MIN_VALUE, Long.MAX_VALUE));
    add(new IntegerDomain("int8", ConversionPoint.NUMBER, -Long.MIN_VALUE, Long.MAX_VALUE));

    // Booleans go through a number-based conversion point rather than a dedicated storage type.
    add(new BooleanDomain("boolean", ConversionPoint.BOOLEAN_NUMBER));

    add(new IntegerDomain("smallint", ConversionPoint.NUMBER, Short.MIN_VALUE, Short.MAX_VALUE));
    add(new IntegerDomain("int2", ConversionPoint.NUMBER, Short.MIN_VALUE, Short.MAX_VALUE));
    add(new IntegerDomain("tinyint", ConversionPoint.NUMBER, Byte.MIN_VALUE, Byte.MAX_VALUE));
    add(new FloatDomain("double precision", ConversionPoint.DOUBLE_PRECISION, -Double.MAX_VALUE, Double.MAX_VALUE));
    add(new FloatDomain("double", ConversionPoint.DOUBLE_PRECISION, -Double.MAX_VALUE, Double.MAX_VALUE));
    add(new FloatDomain("float", ConversionPoint.SINGLE_PRECISION, -Float.MAX_VALUE, Float.MAX_VALUE));
    add(new FloatDomain("real", ConversionPoint.SINGLE_PRECISION, -Float.MAX_VALUE, Float.MAX_VALUE));
    add(new TextDomain("text", ConversionPoint.TEXT, 0, Integer.MAX_VALUE, false, true));
    add(new TextDomain("clob", ConversionPoint.TEXT, 0, Integer.MAX_VALUE, false, true));

    // Dates and timestamps use text-based conversion points and have LIKE enabled, as blob does,
    // so they can be filtered by pattern.
    add(new SimpleDomain("date", ConversionPoint.TEXT_DATE, PhysicalDomainType.DATE)
          .withOperationSupport(OperationSupport.SUPPORTS_LIKE));
    add(new FractionDomain("datetime", ConversionPoint.TEXT_TIMESTAMP, PhysicalDomainType.TIMESTAMP, 0, -1, false)
          .withOperationSupport(OperationSupport.SUPPORTS_LIKE));

    add(new BinaryDomain("blob", ConversionPoint.BLOB_TEXT, PhysicalDomainType.BINARY, Integer.MAX_VALUE, -1, false, true)
          .withOperationSupport(OperationSupport.SUPPORTS_LIKE));

    // Unlike the unbounded text and clob entries, the character types take their size from the
    // constants above.
    add(new TextDomain("char", ConversionPoint.CHAR, MAX_CHAR, 1, true, true));
    add(new TextDomain("character", ConversionPoint.CHAR, MAX_CHAR, 1, true, true));
    add(new TextDomain("nchar", ConversionPoint.NCHAR, MAX_NCHAR));
    add(new TextDomain("varchar", ConversionPoint.VARCHAR, MAX_VARCHAR));
    add(new TextDomain("nvarchar", ConversionPoint.NVARCHAR, MAX_VARCHAR));
    // numeric is registered as a floating domain spanning the full double range, not as an integer
    // domain.
    add(new FloatDomain("numeric", ConversionPoint.NUMBER, -Double.MAX_VALUE, Double.MAX_VALUE));
  }
}
