// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.base;

/** A directed edge of a stand-in graph, from its source node to its target node. */
public class Edge {
  private final Node mySource;
  private final Node myTarget;

  public Edge(Node source, Node target) {
    mySource = source;
    myTarget = target;
  }

  public Node source() {
    return mySource;
  }

  public Node target() {
    return myTarget;
  }
}
