/*
 * Turns a run configuration into a running request session. execute resolves the configured file
 * to request PSI, picks the blocks, loads the environment and converts each usable request with
 * its variables substituted. It then starts the process handler and hands the sending loop to a
 * pooled thread. send performs one exchange off the UI thread and posts the console update and
 * history entry back to it. The handler ends the run once the loop finishes or is stopped.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.execution.RestClientResponse;
import com.intellij.httpClient.execution.ssl.HttpRequestSslConfigurationException;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import com.intellij.httpClient.http.request.HttpRequestFileUtils;
import com.intellij.httpClient.http.request.HttpRequestPsiConverter;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration;
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation;
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsole;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs an {@link HttpRequestRunConfiguration}: sends its requests in order with the JDK's HTTP client, through the
 * environment's SSL configuration, on a pooled thread; shows each response in one {@link HttpSingleResponseConsole} and
 * adds each request with its response to the history.
 */
public class HttpRequestRunProfileState implements RunProfileState {
  private final HttpRequestRunConfiguration myConfiguration;

  public HttpRequestRunProfileState(@NotNull HttpRequestRunConfiguration configuration) {
    myConfiguration = configuration;
  }

  @Override
  public @NotNull ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
    Project project = myConfiguration.getProject();
    String path = myConfiguration.getFilePath();
    VirtualFile file = path == null ? null : LocalFileSystem.getInstance().findFileByPath(path);
    PsiFile psiFile = file == null ? null : PsiManager.getInstance(project).findFile(file);
    // A missing path, a missing file and a file of another PSI type all end here with the same
    // message naming the path.
    if (!(psiFile instanceof HttpRequestPsiFile)) throw new ExecutionException(RestClientBundle.message("http.request.run.file.not.found", path));

    HttpRequestBlock[] blocks = HttpRequestPsiUtils.getRequestBlocks(psiFile);
    int index = myConfiguration.getRequestIndex();
    // ALL_REQUESTS takes every block, and an in-range index takes that one block. Any other index
    // yields no blocks and so the no-request error below, for example index 3 in a file with 2
    // blocks.
    List<HttpRequestBlock> chosen = index == HttpRequestRunConfiguration.ALL_REQUESTS ? List.of(blocks)
                                    : index >= 0 && index < blocks.length ? List.of(blocks[index]) : List.of();
    HttpRequestEnvironment environment;
    try {
      // Environment files are looked up in the directory of the request file. A bad environment
      // file becomes an ExecutionException carrying its message.
      environment = HttpRequestEnvironment.load(Path.of(file.getParent().getPath()), myConfiguration.getEnvironmentName());
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
    List<RestClientRequest> requests = new ArrayList<>();
    for (HttpRequestBlock block : chosen) {
      // Blocks without a request or with an empty URL, such as a bare "POST" line, are skipped
      // rather than failing the run.
      if (block.getRequest() != null && !block.getRequest().getHttpUrl().isEmpty()) {
        requests.add(HttpRequestPsiConverter.toRestClientRequest(block.getRequest(), environment::substitute));
      }
    }
    if (requests.isEmpty()) throw new ExecutionException(RestClientBundle.message("http.request.run.no.request", file.getName()));

    // With one request, the console title is its request line and no per-request line is printed.
    // With several, the title is the file name and each response is preceded by its request line.
    boolean single = requests.size() == 1;
    HttpClientRequestProcessHandler processHandler = new HttpClientRequestProcessHandler(null);
    HttpSingleResponseConsole console = new HttpSingleResponseConsole(
      project, single ? requestLine(requests.get(0)) : file.getName() + "\n", new SMTRunnerConsoleProperties("HTTP Client"), processHandler,
      false, true);
    // Notified as started before the loop begins, so isProcessTerminated stays false until the run
    // is stopped or finished.
    processHandler.startNotify();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      // The terminated check runs before each request, so stopping lets a request in flight finish
      // but starts no new ones. Request ids are the indexes as strings.
      for (int i = 0; i < requests.size() && !processHandler.isProcessTerminated(); i++) {
        send(project, String.valueOf(i), requests.get(i), environment, console, !single);
      }
      // Queued after the console updates already posted by send, so the run ends once the loop is
      // done.
      ApplicationManager.getApplication().invokeLater(processHandler::notifyRequestsDone);
    });
    return new DefaultExecutionResult(console.getConsole(), processHandler);
  }

  private static void send(@NotNull Project project, @NotNull String id, @NotNull RestClientRequest request,
                           @NotNull HttpRequestEnvironment environment, @NotNull HttpSingleResponseConsole console, boolean showRequestLine) {
    RestClientResponse response = null;
    FileType fileType = PlainTextFileType.INSTANCE;
    HttpResponsePresentation presentation;
    try {
      HttpClient.Builder client = HttpClient.newBuilder();
      SslConfiguration sslConfiguration = environment.getSslConfiguration();
      // A new client is built for each request, and it uses the environment's SSL context when a
      // configuration exists.
      if (sslConfiguration != null) client.sslContext(sslConfiguration.toSSLContext());
      // URI.create rejects a malformed URL with IllegalArgumentException, and header does the same
      // for an invalid or restricted header. Both end as an error response. A null body sends no
      // body.
      java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(request.url)).method(
        request.httpMethod, request.textToSend == null ? java.net.http.HttpRequest.BodyPublishers.noBody()
                                                       : java.net.http.HttpRequest.BodyPublishers.ofString(request.textToSend));
      for (Pair<String, String> header : request.headers) builder.header(header.first, header.second);
      HttpResponse<String> received = client.build().send(builder.build(), HttpResponse.BodyHandlers.ofString());
      // Only the media type is kept: "application/json; charset=UTF-8" gives "application/json". A
      // response without Content-Type gives null.
      String mimeType = received.headers().firstValue("Content-Type").map(type -> type.split(";")[0].trim()).orElse(null);
      response = new RestClientResponse(received.statusCode(), "", mimeType, received.body());
      fileType = HttpRequestFileUtils.findFileType(mimeType);
      presentation = HttpResponsePresentation.createResponse(
        responseHeader(received), received.body(),
        RestClientBundle.message("http.request.response.status", String.valueOf(received.statusCode()),
                                  String.valueOf(response.getContentLength())), true, false);
    }
    catch (HttpRequestSslConfigurationException | IOException | IllegalArgumentException e) {
      presentation = HttpResponsePresentation.createErrorResponse(
        RestClientBundle.message("http.request.run.failed", request.url, e.getMessage() != null ? e.getMessage() : e.toString()));
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return;
    }
    // Effectively final copies for the lambda, since the originals are assigned in several
    // branches.
    RestClientResponse shownResponse = response;
    FileType shownType = fileType;
    HttpResponsePresentation shownPresentation = presentation;
    // Console and history work runs on the UI thread. A failed request is still added to the
    // history, with a null response.
    ApplicationManager.getApplication().invokeLater(() -> {
      if (showRequestLine) console.getConsole().print(requestLine(request), ConsoleViewContentType.SYSTEM_OUTPUT);
      if (shownResponse != null) console.setResponse(id, shownPresentation, shownType);
      else console.setErrorResponse(id, shownPresentation);
      HttpRequestHistoryManager.getInstance(project).addToHistory(request, shownResponse, fileName -> console.onResponseFileCreated(id, fileName));
    });
  }

  private static @NotNull String requestLine(@NotNull RestClientRequest request) {
    return request.httpMethod + " " + request.url + "\n";
  }

  /** The status line and the header fields of a response, one a line. */
  private static @NotNull String responseHeader(@NotNull HttpResponse<?> response) {
    // Any version other than HTTP/2 is shown as HTTP/1.1. Each value of a repeated header gets its
    // own line, for example "HTTP/1.1 200\nset-cookie: a\nset-cookie: b".
    StringBuilder text = new StringBuilder(response.version() == HttpClient.Version.HTTP_2 ? "HTTP/2" : "HTTP/1.1")
      .append(' ').append(response.statusCode());
    response.headers().map().forEach((name, values) -> values.forEach(value -> text.append('\n').append(name).append(": ").append(value)));
    return text.toString();
  }
}
