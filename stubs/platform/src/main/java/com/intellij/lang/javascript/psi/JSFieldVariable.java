// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** A variable that may be a field of a class or namespace. */
public interface JSFieldVariable extends JSVariable {
}
