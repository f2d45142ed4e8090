// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

public interface CachedValue<T> {
  T getValue();
}
