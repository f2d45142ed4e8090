// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** An element with a scope of its own: a file, a function, a module. */
public interface JSExecutionScope extends JSElement {
}
