// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.buildTools.base;

/** Listing the tasks of a build file failed. */
public class JsbtTaskFetchException extends Exception {
  public JsbtTaskFetchException(String message) {
    super(message);
  }

  public JsbtTaskFetchException(String message, Throwable cause) {
    super(message, cause);
  }
}
