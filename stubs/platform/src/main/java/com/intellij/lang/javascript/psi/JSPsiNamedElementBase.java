// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** A declaration with a name of its own. */
public interface JSPsiNamedElementBase extends JSPsiElementBase {
}
