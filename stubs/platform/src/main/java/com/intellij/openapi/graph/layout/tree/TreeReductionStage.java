// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.tree;

import com.intellij.openapi.graph.layout.EdgeBundling;
import com.intellij.openapi.graph.layout.LayoutStage;

/** Turns a graph into a tree for the core layout, bundling the edges it set aside. */
public class TreeReductionStage extends LayoutStage {
  private final EdgeBundling myEdgeBundling = new EdgeBundling();

  public EdgeBundling getEdgeBundling() {
    return myEdgeBundling;
  }
}
