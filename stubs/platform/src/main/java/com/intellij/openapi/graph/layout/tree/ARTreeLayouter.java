// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.tree;

import com.intellij.openapi.graph.layout.Layouter;

public class ARTreeLayouter implements Layouter {
}
