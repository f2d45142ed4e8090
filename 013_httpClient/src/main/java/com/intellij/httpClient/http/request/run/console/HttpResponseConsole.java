/*
 * Receives the events of a request run, keyed by request id: start, end or skip of a request, its
 * response or error response (the id may be null there), and the path of its saved response file.
 * It also exposes the console view and optional printers for response handler output and its
 * tests.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.fileTypes.FileType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where the run of requests shows its progress and responses; requests are known by their ids. */
public interface HttpResponseConsole {
  void onRequestStart(@NotNull String id, int size);

  void onRequestEnd(@NotNull String id);

  void onRequestIgnored(@NotNull String id, @Nullable String message);

  void setResponse(@NotNull String id, @NotNull HttpResponsePresentation response, @NotNull FileType fileType);

  void setErrorResponse(@Nullable String id, @NotNull HttpResponsePresentation response);

  void onResponseFileCreated(@NotNull String id, @Nullable String pathToFile);

  @NotNull ConsoleView getConsole();

  @Nullable HttpResponseOutputAdapter getResponseHandlerPrinter();

  @Nullable HttpResponseOutputAdapter getResponseHandlerTestPrinter();
}
