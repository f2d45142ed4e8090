// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout;

import com.intellij.openapi.graph.view.Graph2D;

/**
 * A layout algorithm. The stand-in runs no layout engine: layouters keep their settings, and
 * doLayout leaves the graph as it is.
 */
public interface Layouter {
  /** A layouter that accepts no graph, for callers that need a non-null layouter. */
  Layouter DUMB_UNAPPLICABLE = new Layouter() {
    @Override
    public boolean canLayout(Graph2D graph) {
      return false;
    }
  };

  default boolean canLayout(Graph2D graph) {
    return true;
  }

  default void doLayout(Graph2D graph) {
  }
}
