// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.util;

/** Receives the outcome of an agent task. */
public interface CallbackWrapper<T> {
  void onSuccess(T result);

  void onError(String message);
}
