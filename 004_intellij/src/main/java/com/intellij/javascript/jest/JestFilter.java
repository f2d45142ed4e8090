/*
 * Turns the file path after PASS or FAIL at the start of a Jest console line into a link that
 * opens the file. This happens only when the path is absolute and the local file system finds it;
 * every other line yields null.
 */
package com.intellij.javascript.jest;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Links the test file of Jest's "PASS path" and "FAIL path" lines, when Jest prints it as an absolute path. */
public final class JestFilter implements Filter {
  /**
   * Group 1 is the first run of non-space characters after the keyword, so a path holding a space
   * is cut at that space.
   */
  private static final Pattern RESULT_LINE = Pattern.compile("^\\s*(?:PASS|FAIL)\\s+(\\S+)");

  @Override
  public @Nullable Result applyFilter(@NotNull String line, int entireLength) {
    Matcher matcher = RESULT_LINE.matcher(line);
    if (!matcher.find() || !new File(matcher.group(1)).isAbsolute()) return null;
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(new File(matcher.group(1)));
    if (file == null) return null;
    // entireLength counts the console text up to the end of this line, so subtracting the line
    // length gives its start; for example, 120 - 30 = 90, and a path at 5..20 is linked at
    // 95..110.
    int lineStart = entireLength - line.length();
    return new Result(List.of(new ResultItem(lineStart + matcher.start(1), lineStart + matcher.end(1),
                                             new OpenFileHyperlinkInfo(null, file, 0, 0))));
  }
}
