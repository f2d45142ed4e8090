// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

/** A view mode that shows part of the graph enlarged under the mouse. */
public class MagnifierViewMode extends ViewMode {
}
