/*
 * Turns the outcome of an HTTP request into printed output through a message printer. The static
 * factories pick one of three variants: an error text, a response shown only by the path it was
 * saved to, or an in-place response whose body is printed. Successful variants print an optional
 * header, then the body or path, a blank line, the status and, with the cookie jar on, a
 * cookie-file note. The in-place variant reformats a non-plain-text body into an in-memory PSI
 * file right away. It prints that file later on the UI thread, and only if the caller's isValid
 * check still accepts the file type.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.codeInsight.actions.ReformatCodeProcessor;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.cookies.CookieStorageInvalidFileException;
import com.intellij.httpClient.http.request.cookies.HttpRequestCookiesStorage;
import com.intellij.httpClient.http.request.run.HttpRequestUpdateManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.util.BooleanFunction;
import com.intellij.util.ObjectUtils;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presents an http client response through a message printer.
 */
public abstract class HttpResponsePresentation {
  /**
   * Used only to record that formatted output was dropped because another file type had become
   * active.
   */
  private static final Logger LOG = Logger.getInstance(HttpResponsePresentation.class);

  public abstract boolean canBeReformatted();

  /**
   * Only the in-place variant overrides this to true, together with getStringToCopy, which
   * otherwise yields null.
   */
  public boolean canBeCopied() {
    return false;
  }

  @Nullable
  public String getStringToCopy(@NotNull Project project, @Nullable FileType fileType) {
    return null;
  }

  /**
   * The error variant uses only the printer. The path variant ignores fileType, isValid and the
   * folding provider, and the in-place variant ignores pathToResponse.
   */
  public abstract void print(@NotNull Project project,
                             @NotNull HttpClientMessagePrinter printer,
                             @Nullable String pathToResponse,
                             @NotNull FileType fileType,
                             @NotNull BooleanFunction<? super FileType> isValid,
                             @Nullable Supplier<HttpResponseFoldingModel> responseFoldingModelProvider);

  @NotNull
  public static HttpResponsePresentation createErrorResponse(@NotNull String text) {
    return new HttpErrorResponsePresentation(text);
  }

  @NotNull
  public static HttpResponsePresentation createResponse(@Nullable String header,
                                                        @NotNull String response,
                                                        @NotNull String status,
                                                        boolean inplace,
                                                        boolean withCookieJar) {
    // When inplace is false the response text is dropped; createResponse(null, "{}", "200 OK",
    // false, true) prints only the path later passed to print, then the status and the cookie
    // note.
    return inplace ? new HttpInplaceSucceedResponsePresentation(header, response, status, withCookieJar)
                   : new HttpSucceedResponsePresentation(header, status, withCookieJar);
  }

  private static class HttpSucceedResponsePresentation extends HttpResponsePresentation {
    private final String myHeader;
    private final String myStatus;
    /**
     * Gates printCookieStorage; when false, no cookie line is printed at all.
     */
    private final boolean myWithCookieJar;

    private HttpSucceedResponsePresentation(String header,
                                            String status,
                                            boolean withCookieJar) {
      myHeader = header;
      myStatus = status;
      this.myWithCookieJar = withCookieJar;
    }

    @Override
    public boolean canBeReformatted() {
      return false;
    }

    @Override
    public void print(@NotNull Project project,
                      @NotNull HttpClientMessagePrinter printer,
                      @Nullable String pathToResponse,
                      @NotNull FileType fileType,
                      @NotNull BooleanFunction<? super FileType> isValid,
                      @Nullable Supplier<HttpResponseFoldingModel> responseFoldingModelProvider) {
      printHeader(printer);
      // A null or empty path both fall to the bundle message saying the body is empty.
      if (StringUtil.isNotEmpty(pathToResponse)) {
        printer.print("> " + pathToResponse, ConsoleViewContentType.NORMAL_OUTPUT);
      }
      else {
        printer.print(RestClientBundle.message("rest.client.request.response.body.empty"), ConsoleViewContentType.NORMAL_OUTPUT);
      }
      // Blank line separating the body or path from the status line.
      printer.print("\n\n", ConsoleViewContentType.NORMAL_OUTPUT);
      printStatus(printer);
      printCookieStorage(project, printer);
    }

    protected void printCookieStorage(@NotNull Project project, @NotNull HttpClientMessagePrinter printer) {
      if (!myWithCookieJar) return;

      HttpRequestCookiesStorage storage = HttpRequestCookiesStorage.getInstance(project);
      try {
        // hasCookies can throw for an invalid cookie file; the catch below keeps the same
        // three-line layout but shows the failure text in error style.
        if (storage.hasCookies()) {
          printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT);
          printer.print(RestClientBundle.message("http.request.cookie.jar.cookie.preserved"), ConsoleViewContentType.SYSTEM_OUTPUT);
          printer.print("\n" + "> " + HttpRequestCookiesStorage.getDefaultCookieFilePath(project) + "\n", ConsoleViewContentType.NORMAL_OUTPUT);
        }
      } catch (CookieStorageInvalidFileException e) {
        printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT);
        printer.print(RestClientBundle.message("http.request.cookie.jar.cookie.preserved.failed", e.getMessage()), ConsoleViewContentType.ERROR_OUTPUT);
        printer.print("\n" + "> " + HttpRequestCookiesStorage.getDefaultCookieFilePath(project) + "\n", ConsoleViewContentType.NORMAL_OUTPUT);
      }
    }

    protected void printHeader(@NotNull HttpClientMessagePrinter printer) {
      // A null or empty header prints nothing, not even the newline.
      if (StringUtil.isNotEmpty(myHeader)) {
        printer.print(myHeader, ConsoleViewContentType.SYSTEM_OUTPUT);
        printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT);
      }
    }

    protected void printStatus(@NotNull HttpClientMessagePrinter printer) {
      printer.print(myStatus + "\n", ConsoleViewContentType.SYSTEM_OUTPUT);
    }
  }

  private static final class HttpInplaceSucceedResponsePresentation extends HttpSucceedResponsePresentation {
    private final String myResponse;

    @Override
    public boolean canBeCopied() {
      return true;
    }

    @Override
    @Nullable
    public String getStringToCopy(@NotNull Project project, @Nullable FileType fileType) {
      // A copy is reformatted only for a non-null, non-plain type and a non-empty body; otherwise
      // the raw body is returned unchanged, null included. Each call builds and formats a fresh
      // PSI file.
      if (fileType != null && fileType != PlainTextFileType.INSTANCE && StringUtil.isNotEmpty(myResponse)) {
        PsiFile file = getFormattedFile(project, fileType);
        return file.getText();
      } else {
        return myResponse;
      }
    }

    private HttpInplaceSucceedResponsePresentation(String header,
                                                   String response,
                                                   String status,
                                                   boolean withCookieJar) {
      super(header, status, withCookieJar);
      myResponse = response;
    }

    @Override
    public boolean canBeReformatted() {
      return true;
    }

    @Override
    public void print(@NotNull Project project,
                      @NotNull HttpClientMessagePrinter printer,
                      @Nullable String pathToResponse,
                      @NotNull FileType fileType,
                      @NotNull BooleanFunction<? super FileType> isValid,
                      @Nullable Supplier<HttpResponseFoldingModel> responseFoldingModelProvider) {
      printHeader(printer);
      // Plain text or an empty body skips formatting and prints the raw body at once; any other
      // type goes through the deferred, formatted branch.
      if (fileType != PlainTextFileType.INSTANCE && StringUtil.isNotEmpty(myResponse)) {
        // Formatting happens before invokeLater, so the deferred task only reads the finished
        // text.
        PsiFile file = getFormattedFile(project, fileType);

        // The task runs later on the event dispatch thread, and by then the caller may be showing
        // a different file type.
        ApplicationManager.getApplication().invokeLater(() -> {
          // If the type is no longer valid, only the header has been printed: the body, status and
          // cookie note are all skipped and just logged.
          if (isValid.fun(fileType)) {
            // With a null provider, no foldings are added.
            HttpResponseFoldingModel foldingModel = ObjectUtils.doIfNotNull(responseFoldingModelProvider, Supplier::get);
            printer.printAsFileType(file.getText(), fileType);
            if (foldingModel != null) {
              // Foldings are computed on the formatted PSI file, whose text is the one just
              // printed.
              foldingModel.addFoldingsForFile(file);
            }

            printer.print("\n" + "\n", ConsoleViewContentType.SYSTEM_OUTPUT);
            printStatus(printer);
            printCookieStorage(project, printer);
          }
          else {
            LOG.info("File formatted as " + fileType.getName() + " but another type is active");
          }
        });
      }
      else {
        printer.print(myResponse, ConsoleViewContentType.NORMAL_OUTPUT);
        printer.print("\n" + "\n", ConsoleViewContentType.SYSTEM_OUTPUT);
        printStatus(printer);
        printCookieStorage(project, printer);
      }
    }

    @NotNull
    private PsiFile getFormattedFile(@NotNull Project project,
                                     @NotNull FileType fileType) {
      // The name matters only for its extension; a type whose default extension is "json" gives
      // "DUMMY__.json".
      String fileName = "DUMMY__." + fileType.getDefaultExtension();
      // Creates an in-memory file from the raw body, using the current time as its modification
      // stamp and with the PSI event system enabled.
      PsiFile file = PsiFileFactory
              .getInstance(project)
              .createFileFromText(fileName, fileType, myResponse, System.currentTimeMillis(), true);

      // false means the whole file is reformatted, not just changed text.
      ReformatCodeProcessor processor = new ReformatCodeProcessor(file, false);
      // The reformat runs without a progress indicator, wrapped in
      // HttpRequestUpdateManager.runUpdateAwareAction.
      HttpRequestUpdateManager.runUpdateAwareAction(project, () -> processor.runWithoutProgress());
      return file;
    }
  }

  /**
   * Prints its text in error style and nothing else: no header, status or cookie note.
   */
  private static final class HttpErrorResponsePresentation extends HttpResponsePresentation {
    private final String myText;

    private HttpErrorResponsePresentation(@NotNull String text) {
      this.myText = text;
    }

    @Override
    public boolean canBeReformatted() {
      return false;
    }

    @Override
    public void print(@NotNull Project project,
                      @NotNull HttpClientMessagePrinter printer,
                      @Nullable String pathToResponse,
                      @NotNull FileType fileType,
                      @NotNull BooleanFunction<? super FileType> isValid,
                      @Nullable Supplier<HttpResponseFoldingModel> responseFoldingModelProvider) {
      printer.print(myText, ConsoleViewContentType.ERROR_OUTPUT);
    }
  }

  /**
   * Supplied by the caller. It receives the formatted PSI file after that file's text has been
   * printed, so it can add folding regions.
   */
  interface HttpResponseFoldingModel {
    void addFoldingsForFile(@NotNull PsiFile file);
  }
}
