// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

/** An in-place editor of a node's content. */
public interface NodeCellEditor {
}
