/*
 * Output sink for response presentations: text styled by a console content type, or text rendered
 * as a given file type.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.fileTypes.FileType;

import org.jetbrains.annotations.NotNull;

public interface HttpClientMessagePrinter {
  void print(@NotNull String message, @NotNull ConsoleViewContentType contentType);
  void printAsFileType(@NotNull String message, @NotNull FileType fileType);
}
