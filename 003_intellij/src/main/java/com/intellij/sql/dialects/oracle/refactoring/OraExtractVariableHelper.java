package com.intellij.sql.dialects.oracle.refactoring;

import com.intellij.sql.refactoring.SqlExtractVariableHelper;

/** Extract Variable in Oracle PL/SQL code. */
public final class OraExtractVariableHelper extends SqlExtractVariableHelper {
}
