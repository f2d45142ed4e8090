/*
 * Transact-SQL subclass of the shared extract-function helper that adds no behaviour. The private
 * constructor leaves INSTANCE as its only instance.
 */
package com.intellij.sql.dialects.mssql.refactoring;

import com.intellij.sql.refactoring.extractFunction.SqlExtractFunctionHelper;

/** Extract Function in Transact-SQL code. */
public final class MsExtractFunctionHelper extends SqlExtractFunctionHelper {
  public static final MsExtractFunctionHelper INSTANCE = new MsExtractFunctionHelper();

  private MsExtractFunctionHelper() {
  }
}
