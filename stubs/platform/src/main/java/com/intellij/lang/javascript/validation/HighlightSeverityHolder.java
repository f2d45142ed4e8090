// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.validation;

/** An element that tells how an unresolved reference in it is highlighted. */
public interface HighlightSeverityHolder {
}
