// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

/** A function from a value to a result. */
@FunctionalInterface
public interface Function<Param, Result> {
  Result fun(Param param);
}
