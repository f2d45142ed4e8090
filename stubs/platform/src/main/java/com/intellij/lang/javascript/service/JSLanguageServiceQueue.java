// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.service;

import com.intellij.openapi.diagnostic.Logger;

/** The queue of requests to a language service process. */
public final class JSLanguageServiceQueue {
  public static final Logger LOGGER = Logger.getInstance(JSLanguageServiceQueue.class);

  private JSLanguageServiceQueue() {
  }
}
