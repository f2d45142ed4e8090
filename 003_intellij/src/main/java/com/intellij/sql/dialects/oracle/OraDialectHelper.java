/*
 * Concrete Oracle helper that binds the shared base behavior to OraDialect.INSTANCE.
 */
package com.intellij.sql.dialects.oracle;

public class OraDialectHelper extends OraDialectHelperBase {
  public OraDialectHelper() {
    super(OraDialect.INSTANCE);
  }
}
