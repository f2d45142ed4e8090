/*
 * Binds the shared Db2 helper behaviour to the Db2 LUW dialect instance.
 */
package com.intellij.sql.dialects.db2;

public class Db2LUWDialectHelper extends Db2DialectHelperBase {
  public Db2LUWDialectHelper() {
    super(Db2LUWDialect.INSTANCE);
  }
}
