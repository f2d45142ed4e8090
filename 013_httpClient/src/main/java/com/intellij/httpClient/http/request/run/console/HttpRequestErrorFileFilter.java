/*
 * Turns a request-file path in a line of console output into a link that opens that file in an
 * editor. The pattern is built from the default extension of the request file type. Only the first
 * match in a line counts, and only if the local file system finds a file at exactly the matched
 * text.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.filters.Filter;
import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/** Links paths of request files named in error output, such as "/dir/api.http", to those files. */
public class HttpRequestErrorFileFilter implements Filter {
  /**
   * A run of non-whitespace, then a dot, the extension and a word boundary, so a word character
   * right after the extension rejects that spot; any brackets or quotes stuck to the front of the
   * path end up in the match.
   */
  private static final Pattern REQUEST_FILE = Pattern.compile("\\S+\\." + HttpRequestFileType.INSTANCE.getDefaultExtension() + "\\b");
  private final Project myProject;

  private HttpRequestErrorFileFilter(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull HttpRequestErrorFileFilter getInstance(@NotNull Project project) {
    return new HttpRequestErrorFileFilter(project);
  }

  @Override
  public Result applyFilter(String line, int entireLength) {
    Matcher matcher = REQUEST_FILE.matcher(line);
    if (!matcher.find()) return null;
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(matcher.group());
    if (file == null) return null;
    // The line is the tail of the text seen so far, so it starts at entireLength minus its length;
    // e.g. entireLength 120 and a 20-character line put a match starting at 5 at offset 105.
    int lineStart = entireLength - line.length();
    return new Result(List.of(new ResultItem(lineStart + matcher.start(), lineStart + matcher.end(),
                                             project -> FileEditorManager.getInstance(myProject).openFile(file, true))));
  }
}
