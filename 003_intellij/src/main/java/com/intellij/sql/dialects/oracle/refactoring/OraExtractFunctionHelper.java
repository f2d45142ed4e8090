/*
 * Gives Oracle code the common Extract Function behaviour; the private constructor keeps INSTANCE
 * the only object.
 */
package com.intellij.sql.dialects.oracle.refactoring;

import com.intellij.sql.refactoring.extractFunction.SqlExtractFunctionHelper;

/** Extract Function in Oracle PL/SQL code. */
public final class OraExtractFunctionHelper extends SqlExtractFunctionHelper {
  public static final OraExtractFunctionHelper INSTANCE = new OraExtractFunctionHelper();

  private OraExtractFunctionHelper() {
  }
}
