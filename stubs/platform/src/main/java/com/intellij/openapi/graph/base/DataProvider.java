// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.base;

/** Data attached to graph elements under a key, read by layouters and routers. */
public interface DataProvider {
  Object get(Object dataHolder);

  boolean getBool(Object dataHolder);
}
