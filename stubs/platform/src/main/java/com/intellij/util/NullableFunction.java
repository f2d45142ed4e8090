// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

/** A function that may answer null. */
@FunctionalInterface
public interface NullableFunction<Param, Result> extends Function<Param, Result> {
}
