/*
 * Db2 subclass of the shared extract-function helper that adds no behaviour. INSTANCE is its only
 * instance, because the constructor is private.
 */
package com.intellij.sql.dialects.db2.refactoring;

import com.intellij.sql.refactoring.extractFunction.SqlExtractFunctionHelper;

/** Extract Function in Db2 SQL PL code. */
public final class Db2ExtractFunctionHelper extends SqlExtractFunctionHelper {
  public static final Db2ExtractFunctionHelper INSTANCE = new Db2ExtractFunctionHelper();

  private Db2ExtractFunctionHelper() {
  }
}
