// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.base;

public interface NodeCursor {
  boolean ok();

  Node node();

  void next();
}
