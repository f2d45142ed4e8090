package com.intellij.httpClient.http.request.cookies;

/** The cookie file cannot be read. */
public class CookieStorageInvalidFileException extends Exception {
  /**
   * The cause keeps the underlying read error.
   */
  public CookieStorageInvalidFileException(String message, Throwable cause) {
    super(message, cause);
  }
}
