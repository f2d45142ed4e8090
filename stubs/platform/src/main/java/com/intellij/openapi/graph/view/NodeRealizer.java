// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

/** How a node is drawn. */
public class NodeRealizer {
}
