/*
 * Turns a SQLite exception into an offset in the failing query, using the token that the error
 * message quotes as the search key.
 */
package com.intellij.database.dialects.sqlite;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.BaseDatabaseErrorHandler;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public class SqliteErrorHandler extends BaseDatabaseErrorHandler {
  public int getErrorOffsetFromException(@NotNull Project project, @NotNull Throwable error, @NotNull String queryText) {
    // For a message like near "selec": syntax error, group 1 captures selec, which the SQLite
    // token finder then looks for in the query text.
    return getOffsetFromMessageImpl("\\bnear \"([^\"]*)\":", 1, -1, -1,
                                    StringUtil.notNullize(error.getMessage()), queryText,
                                    byTokenFinder(DbSqlUtilCore.getSqlDialect(Dbms.SQLITE), project, Integer.MAX_VALUE));
  }
}
