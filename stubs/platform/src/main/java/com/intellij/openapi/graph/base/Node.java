// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.base;

/** A node of a stand-in {@link com.intellij.openapi.graph.view.Graph2D}; identity is the node. */
public class Node {
  private final int myIndex;

  public Node(int index) {
    myIndex = index;
  }

  public int index() {
    return myIndex;
  }

  @Override
  public String toString() {
    return "Node " + myIndex;
  }
}
