/*
 * Adapts a ConsoleView to HttpClientMessagePrinter. Plain messages go straight to the console with
 * their content type, while typed messages go through ConsoleViewUtil so they get that file type's
 * highlighting.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.impl.ConsoleViewUtil;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Disposer;

import org.jetbrains.annotations.NotNull;

public class HttpClientConsolePrinter implements HttpClientMessagePrinter {
  private ConsoleView myConsole;

  public HttpClientConsolePrinter(@NotNull ConsoleView consoleView) {
    myConsole = consoleView;
  }

  @Override
  public void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
    myConsole.print(text, contentType);
  }

  @Override
  public void printAsFileType(@NotNull String text, @NotNull FileType fileType) {
    ConsoleViewUtil.printAsFileType(myConsole, text, fileType);
  }

  public void register(@NotNull Disposable disposable) {
    // The console is the parent here, so the given disposable is disposed together with the
    // console.
    Disposer.register(myConsole, disposable);
  }
}
