// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.hierarchic;

/** The hierarchic layouter that also lays out grouped nodes. */
public class HierarchicGroupLayouter extends HierarchicLayouter {
}
