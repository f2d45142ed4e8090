// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

/** A mode of a graph view that handles the user's mouse input. */
public class ViewMode {
}
