package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;

import org.jetbrains.annotations.NotNull;

/** Output of a response handler script: into a console, or as the output of the handler's test process. */
public interface HttpResponseOutputAdapter {
  void print(@NotNull String text, boolean isError);

  static @NotNull HttpResponseOutputAdapter create(@NotNull ConsoleView console) {
    // Error text goes to the console as error output, and everything else as normal output.
    return (text, isError) -> console.print(text, isError ? ConsoleViewContentType.ERROR_OUTPUT : ConsoleViewContentType.NORMAL_OUTPUT);
  }

  static @NotNull HttpResponseOutputAdapter createTest(@NotNull ProcessHandler testsHandler) {
    // For the test process, error text becomes its stderr and the rest its stdout.
    return (text, isError) -> testsHandler.notifyTextAvailable(text, isError ? ProcessOutputTypes.STDERR : ProcessOutputTypes.STDOUT);
  }
}
