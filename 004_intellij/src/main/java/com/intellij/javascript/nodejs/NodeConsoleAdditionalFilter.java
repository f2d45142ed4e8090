/*
 * Finds file locations written as path:line or path:line:column anywhere in a console line and
 * links each one that names an existing file to that position. A relative path is resolved against
 * the working folder when one was given. A line may yield several links, and a line with none
 * yields null.
 */
package com.intellij.javascript.nodejs;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Links the script paths that Node.js tools print outside stack traces ({@code src/a.test.js:12:5}, or without the
 * column) to their files; a relative path is taken from the working folder.
 */
public class NodeConsoleAdditionalFilter implements Filter {
  /**
   * Group 1 is the path, which must end in a JS or TS style, json or vue extension; group 2 is the
   * line and group 3 the optional column. An optional drive letter lets Windows paths match.
   */
  private static final Pattern LOCATION = Pattern.compile("((?:[A-Za-z]:)?[\\w./\\\\@-]+\\.(?:[cm]?[jt]sx?|json|vue)):(\\d+)(?::(\\d+))?");

  private final Project myProject;
  private final File myWorkingDirectory;

  public NodeConsoleAdditionalFilter(@NotNull Project project, @Nullable File workingDirectory) {
    myProject = project;
    myWorkingDirectory = workingDirectory;
  }

  @Override
  public @Nullable Result applyFilter(@NotNull String line, int entireLength) {
    // Result offsets count from the start of the whole console text; with entireLength 200 and a
    // 50-character line, the line starts at 150.
    int lineStart = entireLength - line.length();
    List<ResultItem> items = new ArrayList<>();
    Matcher matcher = LOCATION.matcher(line);
    while (matcher.find()) {
      File file = new File(matcher.group(1));
      // A relative match such as src/a.js becomes the working folder plus src/a.js; with no
      // working folder it is looked up as written.
      if (!file.isAbsolute() && myWorkingDirectory != null) file = new File(myWorkingDirectory, matcher.group(1));
      VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
      // Skips names that are not found or that are folders, so only real files get links.
      if (virtualFile == null || virtualFile.isDirectory()) continue;
      int column = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3)) - 1;
      items.add(new ResultItem(lineStart + matcher.start(), lineStart + matcher.end(),
                               new OpenFileHyperlinkInfo(myProject, virtualFile, Integer.parseInt(matcher.group(2)) - 1, column)));
    }
    return items.isEmpty() ? null : new Result(items);
  }
}
