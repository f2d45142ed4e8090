// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

/** A function from a value to a result; it serves where a java.util.function.Function is asked for as well. */
@FunctionalInterface
public interface Function<Param, Result> extends java.util.function.Function<Param, Result> {
  Result fun(Param param);

  @Override
  default Result apply(Param param) {
    return fun(param);
  }
}
