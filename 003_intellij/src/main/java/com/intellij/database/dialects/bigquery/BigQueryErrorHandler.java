/*
 * Turns a BigQuery syntax error message into a character offset in the query text. It reads the
 * one-based [line:column] the server reports and converts it to zero-based positions; -1 means no
 * position was found.
 */
package com.intellij.database.dialects.bigquery;

import com.intellij.database.dialects.base.BaseDatabaseErrorHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class BigQueryErrorHandler extends BaseDatabaseErrorHandler {
  // e.g. "Message: Syntax error: Unclosed identifier literal at [1:112]"
  private final Pattern myErrorOffsetPattern = Pattern.compile("Message: Syntax error:.*at \\[(\\d+):(\\d+)]");

  public int getErrorOffsetFromException(@NotNull Project project, @NotNull Throwable error, @NotNull String queryText) {
    Matcher matcher = myErrorOffsetPattern.matcher(StringUtil.notNullize(error.getMessage()));
    if (!matcher.find()) return -1;

    int line = StringUtil.parseInt(matcher.group(1), 0) - 1;
    int col = StringUtil.parseInt(matcher.group(2), 0) - 1;
    if (line == -1 || col == -1) return -1;

    return StringUtil.lineColToOffset(queryText, line, col);
  }
}
