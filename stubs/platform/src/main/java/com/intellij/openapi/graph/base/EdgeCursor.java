// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.base;

public interface EdgeCursor {
  boolean ok();

  Edge edge();

  void next();
}
