/*
 * Gives PL/pgSQL code the common Extract Function behaviour; the private constructor keeps
 * INSTANCE the only object.
 */
package com.intellij.sql.dialects.postgres.refactoring;

import com.intellij.sql.refactoring.extractFunction.SqlExtractFunctionHelper;

/** Extract Function in PL/pgSQL code. */
public final class PgExtractFunctionHelper extends SqlExtractFunctionHelper {
  public static final PgExtractFunctionHelper INSTANCE = new PgExtractFunctionHelper();

  private PgExtractFunctionHelper() {
  }
}
