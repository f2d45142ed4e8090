// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;

/** Results found on demand. */
public interface Query<T> {
  /** Hands each result to the processor until it returns false; false if it stopped. */
  boolean forEach(Processor<? super T> consumer);

  default Collection<T> findAll() {
    Collection<T> result = new ArrayList<>();
    forEach(t -> result.add(t));
    return result;
  }
}
