// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

/** An extension registered under a key (a language id, a protocol …), whose instance is made on first request. */
public interface KeyedLazyInstance<T> {
  String getKey();

  T getInstance();
}
