/*
 * Recognises a console line that consists of one Node.js stack frame and links the location in it
 * to the file, opening at the frame's line and column. A relative path is taken from the working
 * folder when one is known. Lines that are not frames, or whose file is not found, give null.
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Links the frames of a Node.js stack trace ({@code at f (path:line:column)} or {@code at path:line:column}) to the
 * files they name; a relative path is taken from the working folder.
 */
public class NodeStackTraceFilter implements Filter {
  /**
   * The path may hold no colon or parenthesis except a leading drive letter; at f (C:\a.js:3:7)
   * yields C:\a.js, 3 and 7.
   */
  private static final Pattern FRAME = Pattern.compile("^\\s*at (?:.*\\()?((?:[A-Za-z]:)?[^:()]+):(\\d+):(\\d+)\\)?\\s*$");

  private final Project myProject;
  private final File myWorkingDirectory;

  public NodeStackTraceFilter(@NotNull Project project, @Nullable File workingDirectory) {
    myProject = project;
    myWorkingDirectory = workingDirectory;
  }

  @Override
  public @Nullable Result applyFilter(@NotNull String line, int entireLength) {
    // Trailing blanks and line breaks are cut first because matches needs the whole text to fit
    // the pattern; cutting only the end keeps match offsets equal to offsets in the original line.
    Matcher matcher = FRAME.matcher(line.stripTrailing());
    if (!matcher.matches()) return null;
    File file = new File(matcher.group(1));
    if (!file.isAbsolute() && myWorkingDirectory != null) file = new File(myWorkingDirectory, matcher.group(1));
    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
    if (virtualFile == null) return null;
    // The link spans from the start of the path to the end of the column, covering all of
    // a.js:3:7.
    int lineStart = entireLength - line.length();
    // Frames count lines and columns from 1 and links count from 0, hence the minus one on each.
    OpenFileHyperlinkInfo link = new OpenFileHyperlinkInfo(myProject, virtualFile, Integer.parseInt(matcher.group(2)) - 1,
                                                           Integer.parseInt(matcher.group(3)) - 1);
    return new Result(List.of(new ResultItem(lineStart + matcher.start(1), lineStart + matcher.end(3), link)));
  }
}
