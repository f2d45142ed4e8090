/*
 * Links a console line of the form "> path" to the file at that path, opening it in an editor on
 * click; a line naming a missing file or a directory gets no link.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Links the "&gt; path" lines of a response console to the saved response file. */
public class HttpResponseFileFilter implements Filter {
  private final Project myProject;

  public HttpResponseFileFilter(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public Result applyFilter(String line, int entireLength) {
    // Trailing whitespace, the line break among it, is cut before the path is taken, so the link
    // covers only the path; e.g. "> /tmp/r.json\n" links the 11 characters after "> ".
    String text = line.stripTrailing();
    if (!text.startsWith("> ")) return null;
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(text.substring(2));
    if (file == null || file.isDirectory()) return null;
    int lineStart = entireLength - line.length();
    return new Result(List.of(new ResultItem(lineStart + 2, lineStart + text.length(),
                                             project -> FileEditorManager.getInstance(myProject).openFile(file, true))));
  }
}
