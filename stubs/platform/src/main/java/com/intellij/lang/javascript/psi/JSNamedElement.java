// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

/** A declaration whose name is written in it. */
public interface JSNamedElement extends JSPsiNamedElementBase, PsiNameIdentifierOwner {
}
