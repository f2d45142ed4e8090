/*
 * MySQL subclass of the shared extract-function helper that adds no behaviour. INSTANCE is its
 * only instance, because the constructor is private.
 */
package com.intellij.sql.dialects.mysql.refactoring;

import com.intellij.sql.refactoring.extractFunction.SqlExtractFunctionHelper;

/** Extract Function in MySQL routines. */
public final class MysqlExtractFunctionHelper extends SqlExtractFunctionHelper {
  public static final MysqlExtractFunctionHelper INSTANCE = new MysqlExtractFunctionHelper();

  private MysqlExtractFunctionHelper() {
  }
}
