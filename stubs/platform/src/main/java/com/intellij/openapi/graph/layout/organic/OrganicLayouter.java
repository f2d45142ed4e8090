// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.organic;

import com.intellij.openapi.graph.layout.Layouter;

public class OrganicLayouter implements Layouter {
}
