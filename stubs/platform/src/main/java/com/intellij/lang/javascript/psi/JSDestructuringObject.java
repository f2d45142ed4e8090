// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** A destructuring pattern {@code {a, b}}. */
public interface JSDestructuringObject extends JSElement {
}
