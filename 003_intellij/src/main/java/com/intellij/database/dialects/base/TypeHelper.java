/*
 * Turns a java.sql.Types code plus length, precision and scale into the type name an engine writes
 * in DDL. Each nested helper is one switch over the codes and returns null where the engine has no
 * name. AbstractDatabaseDialect answers that null with the type's own specification text. The two
 * shared builders add a size only when it is positive, so a zero length or precision gives the
 * bare name.
 */
package com.intellij.database.dialects.base;

import org.jetbrains.annotations.Nullable;

import java.sql.Types;

/** Names an engine gives the JDBC types in DDL, with their size, precision and scale. */
public abstract class TypeHelper {
  /** The engine's name of the type, or null when the engine has none for it. */
  public abstract @Nullable String getTypeName(int jdbcType, int length, int precision, int scale);

  /**
   * sized("varchar", 20) gives "varchar(20)"; a length of 0 or below gives "varchar".
   */
  protected static String sized(String name, int length) {
    return length > 0 ? name + "(" + length + ")" : name;
  }

  /**
   * decimal("numeric", 10, 2) gives "numeric(10, 2)", scale 0 gives "numeric(10)", and precision 0
   * gives "numeric" whatever the scale.
   */
  protected static String decimal(String name, int precision, int scale) {
    return precision <= 0 ? name : name + "(" + precision + (scale > 0 ? ", " + scale : "") + ")";
  }

  /** The names of standard SQL. */
  public static class StandardTypeHelper extends TypeHelper {
    @Override
    public @Nullable String getTypeName(int jdbcType, int length, int precision, int scale) {
      // Narrower or alternate codes fold into one name: TINYINT becomes smallint, FLOAT becomes
      // real, NCHAR becomes char, and NVARCHAR and LONGVARCHAR become a sized varchar.
      return switch (jdbcType) {
        case Types.BIT, Types.BOOLEAN -> "boolean";
        case Types.TINYINT, Types.SMALLINT -> "smallint";
        case Types.INTEGER -> "integer";
        case Types.BIGINT -> "bigint";
        case Types.REAL, Types.FLOAT -> "real";
        case Types.DOUBLE -> "double precision";
        case Types.NUMERIC, Types.DECIMAL -> decimal("numeric", precision, scale);
        case Types.CHAR, Types.NCHAR -> sized("char", length);
        case Types.VARCHAR, Types.NVARCHAR, Types.LONGVARCHAR -> sized("varchar", length);
        case Types.CLOB, Types.NCLOB -> "clob";
        case Types.BINARY -> sized("binary", length);
        case Types.VARBINARY, Types.LONGVARBINARY -> sized("varbinary", length);
        case Types.BLOB -> "blob";
        case Types.DATE -> "date";
        case Types.TIME -> "time";
        case Types.TIMESTAMP -> "timestamp";
        // Codes not listed, such as Types.OTHER or Types.ARRAY, get null.
        default -> null;
      };
    }
  }

  /**
   * Inherits every standard name unchanged.
   */
  public static class HSQLTypeHelper extends StandardTypeHelper {
  }

  public static class BQTypeHelper extends TypeHelper {
    @Override
    public @Nullable String getTypeName(int jdbcType, int length, int precision, int scale) {
      // Sizes are ignored throughout: every integer width is INT64, every text type STRING and
      // every binary type BYTES. NUMERIC carries no precision, and NCLOB and unlisted codes get
      // null.
      return switch (jdbcType) {
        case Types.BIT, Types.BOOLEAN -> "BOOL";
        case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT -> "INT64";
        case Types.REAL, Types.FLOAT, Types.DOUBLE -> "FLOAT64";
        case Types.NUMERIC, Types.DECIMAL -> "NUMERIC";
        case Types.CHAR, Types.NCHAR, Types.VARCHAR, Types.NVARCHAR, Types.LONGVARCHAR, Types.CLOB -> "STRING";
        case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB -> "BYTES";
        case Types.DATE -> "DATE";
        case Types.TIME -> "TIME";
        case Types.TIMESTAMP -> "TIMESTAMP";
        default -> null;
      };
    }
  }

  public static class CHouseTypeHelper extends TypeHelper {
    @Override
    public @Nullable String getTypeName(int jdbcType, int length, int precision, int scale) {
      // Integer widths map one to one onto Int8 through Int64. CHAR is FixedString with its length
      // and other text is String, while TIME, NCLOB and every binary type get null.
      return switch (jdbcType) {
        case Types.BIT, Types.BOOLEAN -> "Bool";
        case Types.TINYINT -> "Int8";
        case Types.SMALLINT -> "Int16";
        case Types.INTEGER -> "Int32";
        case Types.BIGINT -> "Int64";
        case Types.REAL, Types.FLOAT -> "Float32";
        case Types.DOUBLE -> "Float64";
        case Types.NUMERIC, Types.DECIMAL -> decimal("Decimal", precision, scale);
        case Types.CHAR, Types.NCHAR -> sized("FixedString", length);
        case Types.VARCHAR, Types.NVARCHAR, Types.LONGVARCHAR, Types.CLOB -> "String";
        case Types.DATE -> "Date";
        case Types.TIMESTAMP -> "DateTime";
        default -> null;
      };
    }
  }

  public static class DB2TypeHelper extends TypeHelper {
    @Override
    public @Nullable String getTypeName(int jdbcType, int length, int precision, int scale) {
      // All four binary codes become BLOB without a size, while CHAR and VARCHAR keep their
      // length, e.g. VARCHAR of 40 gives "VARCHAR(40)".
      return switch (jdbcType) {
        case Types.BIT, Types.BOOLEAN -> "BOOLEAN";
        case Types.TINYINT, Types.SMALLINT -> "SMALLINT";
        case Types.INTEGER -> "INTEGER";
        case Types.BIGINT -> "BIGINT";
        case Types.REAL, Types.FLOAT -> "REAL";
        case Types.DOUBLE -> "DOUBLE";
        case Types.NUMERIC, Types.DECIMAL -> decimal("DECIMAL", precision, scale);
        case Types.CHAR, Types.NCHAR -> sized("CHAR", length);
        case Types.VARCHAR, Types.NVARCHAR, Types.LONGVARCHAR -> sized("VARCHAR", length);
        case Types.CLOB, Types.NCLOB -> "CLOB";
        case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB -> "BLOB";
        case Types.DATE -> "DATE";
        case Types.TIME -> "TIME";
        case Types.TIMESTAMP -> "TIMESTAMP";
        default -> null;
      };
    }
  }

  public static class ExaTypeHelper extends TypeHelper {
    @Override
    public @Nullable String getTypeName(int jdbcType, int length, int precision, int scale) {
      // Integer codes are written as DECIMAL with the column's precision and scale, so INTEGER
      // with precision 10 gives "DECIMAL(10)" and with precision 0 just "DECIMAL". TIME, NCLOB and
      // binary codes get null.
      return switch (jdbcType) {
        case Types.BIT, Types.BOOLEAN -> "BOOLEAN";
        case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.NUMERIC, Types.DECIMAL -> decimal("DECIMAL", precision, scale);
        case Types.REAL, Types.FLOAT, Types.DOUBLE -> "DOUBLE";
        case Types.CHAR, Types.NCHAR -> sized("CHAR", length);
        case Types.VARCHAR, Types.NVARCHAR, Types.LONGVARCHAR, Types.CLOB -> sized("VARCHAR", length);
        case Types.DATE -> "DATE";
        case Types.TIMESTAMP -> "TIMESTAMP";
        default -> null;
      };
    }
  }

  public static class OraTypeHelper extends TypeHelper {
    @Override
    public @Nullable String getTypeName(int jdbcType, int length, int precision, int scale) {
      // Booleans and all integer codes become number with the given precision, e.g. precision 1
      // gives "number(1)". LONGVARCHAR is a sized varchar2, BINARY and VARBINARY are a sized raw,
      // and TIME gets null.
      return switch (jdbcType) {
        case Types.BIT, Types.BOOLEAN, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.NUMERIC, Types.DECIMAL ->
          decimal("number", precision, scale);
        case Types.REAL, Types.FLOAT -> "binary_float";
        case Types.DOUBLE -> "binary_double";
        case Types.CHAR -> sized("char", length);
        case Types.NCHAR -> sized("nchar", length);
        case Types.VARCHAR, Types.LONGVARCHAR -> sized("varchar2", length);
        case Types.NVARCHAR -> sized("nvarchar2", length);
        case Types.CLOB -> "clob";
        case Types.NCLOB -> "nclob";
        case Types.BINARY, Types.VARBINARY -> sized("raw", length);
        case Types.LONGVARBINARY, Types.BLOB -> "blob";
        case Types.DATE -> "date";
        case Types.TIMESTAMP -> "timestamp";
        default -> null;
      };
    }
  }

  public static class AseTypeHelper extends TypeHelper {
    @Override
    public @Nullable String getTypeName(int jdbcType, int length, int precision, int scale) {
      // FLOAT and DOUBLE share float, long text and CLOB are text, long binary and BLOB are image,
      // and TIMESTAMP is datetime. NCLOB gets null.
      return switch (jdbcType) {
        case Types.BIT, Types.BOOLEAN -> "bit";
        case Types.TINYINT -> "tinyint";
        case Types.SMALLINT -> "smallint";
        case Types.INTEGER -> "int";
        case Types.BIGINT -> "bigint";
        case Types.REAL -> "real";
        case Types.FLOAT, Types.DOUBLE -> "float";
        case Types.NUMERIC, Types.DECIMAL -> decimal("numeric", precision, scale);
        case Types.CHAR -> sized("char", length);
        case Types.NCHAR -> sized("nchar", length);
        case Types.VARCHAR -> sized("varchar", length);
        case Types.NVARCHAR -> sized("nvarchar", length);
        case Types.LONGVARCHAR, Types.CLOB -> "text";
        case Types.BINARY -> sized("binary", length);
        case Types.VARBINARY -> sized("varbinary", length);
        case Types.LONGVARBINARY, Types.BLOB -> "image";
        case Types.DATE -> "date";
        case Types.TIME -> "time";
        case Types.TIMESTAMP -> "datetime";
        default -> null;
      };
    }
  }

  public static class HiveTypeHelper extends TypeHelper {
    @Override
    public @Nullable String getTypeName(int jdbcType, int length, int precision, int scale) {
      // VARCHAR and NVARCHAR keep their length, while LONGVARCHAR and CLOB become an unsized
      // STRING. Every binary code is BINARY, and TIME and NCLOB get null.
      return switch (jdbcType) {
        case Types.BIT, Types.BOOLEAN -> "BOOLEAN";
        case Types.TINYINT -> "TINYINT";
        case Types.SMALLINT -> "SMALLINT";
        case Types.INTEGER -> "INT";
        case Types.BIGINT -> "BIGINT";
        case Types.REAL, Types.FLOAT -> "FLOAT";
        case Types.DOUBLE -> "DOUBLE";
        case Types.NUMERIC, Types.DECIMAL -> decimal("DECIMAL", precision, scale);
        case Types.CHAR, Types.NCHAR -> sized("CHAR", length);
        case Types.VARCHAR, Types.NVARCHAR -> sized("VARCHAR", length);
        case Types.LONGVARCHAR, Types.CLOB -> "STRING";
        case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB -> "BINARY";
        case Types.DATE -> "DATE";
        case Types.TIMESTAMP -> "TIMESTAMP";
        default -> null;
      };
    }
  }
}
