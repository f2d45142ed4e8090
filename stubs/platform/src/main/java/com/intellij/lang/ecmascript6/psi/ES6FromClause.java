// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;
import java.util.Collection;

/** {@code from "m"}. */
public interface ES6FromClause extends JSElement {
  /** The quoted module text. */
  String getReferenceText();

  /** The files and modules the module text resolves to. */
  Collection<PsiElement> resolveReferencedElements();
}
