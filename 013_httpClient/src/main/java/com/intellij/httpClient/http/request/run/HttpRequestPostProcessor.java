package com.intellij.httpClient.http.request.run;

import org.jetbrains.annotations.Nullable;

/** Told when a response has been handled: the saved response file, or a message why there is none. */
public interface HttpRequestPostProcessor {
  /**
   * Does nothing; for callers that need no notice.
   */
  HttpRequestPostProcessor EMPTY_PROCESSOR = fileNameOrMessage -> { };

  void onResponseExecuted(@Nullable String fileNameOrMessage);
}
