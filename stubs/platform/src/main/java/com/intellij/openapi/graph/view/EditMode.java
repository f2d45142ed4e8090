// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

public class EditMode extends ViewMode {
}
