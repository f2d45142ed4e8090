package com.intellij.httpClient.http.request.run;

/** Handles a response of the HTTP client; the console logs under its name. */
public final class HttpClientResponseHandler {
  /**
   * No instances; the class is used only for its name.
   */
  private HttpClientResponseHandler() {
  }
}
