/*
 * Checked exception whose message comes from the bundle. The public constructor gives a generic
 * message, and the factories give messages naming a path or a file type.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/** The request history log cannot be used; the message tells why. */
public class HttpRequestInvalidLogFileException extends Exception {
  public HttpRequestInvalidLogFileException() {
    this(RestClientBundle.message("http.request.log.file.invalid"));
  }

  /**
   * Private, so every message comes through the constructor and factories here.
   */
  private HttpRequestInvalidLogFileException(@Nls String message) {
    super(message);
  }

  public static @NotNull HttpRequestInvalidLogFileException createIgnoredLogException(@NotNull Project project, @NotNull String path) {
    return new HttpRequestInvalidLogFileException(RestClientBundle.message("http.request.log.file.ignored", path));
  }

  public static @NotNull HttpRequestInvalidLogFileException createExcludedLogException(@NotNull String path) {
    return new HttpRequestInvalidLogFileException(RestClientBundle.message("http.request.log.file.excluded", path));
  }

  /**
   * The message names the file type by its getName.
   */
  public static @NotNull HttpRequestInvalidLogFileException createInvalidTypeException(@NotNull Project project, @NotNull FileType type) {
    return new HttpRequestInvalidLogFileException(RestClientBundle.message("http.request.log.file.invalid.type", type.getName()));
  }
}
