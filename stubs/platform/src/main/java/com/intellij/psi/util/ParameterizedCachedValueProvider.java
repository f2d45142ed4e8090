// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

/** Computes a value from a parameter, together with the trackers whose change makes it stale. */
@FunctionalInterface
public interface ParameterizedCachedValueProvider<T, P> {
  CachedValueProvider.Result<T> compute(P param);
}
