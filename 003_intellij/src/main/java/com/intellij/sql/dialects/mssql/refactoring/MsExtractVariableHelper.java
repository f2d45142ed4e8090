/*
 * Transact-SQL subclass of the shared extract-variable helper with no behaviour of its own. The
 * constructor is private, so only INSTANCE exists.
 */
package com.intellij.sql.dialects.mssql.refactoring;

import com.intellij.sql.refactoring.SqlExtractVariableHelper;

/** Extract Variable in Transact-SQL code. */
public final class MsExtractVariableHelper extends SqlExtractVariableHelper {
  public static final MsExtractVariableHelper INSTANCE = new MsExtractVariableHelper();

  private MsExtractVariableHelper() {
  }
}
