// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.ui.layout;

public enum PlaceInGrid { left, center, right, bottom }
