// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import javax.swing.Icon;

/** An element of a JavaScript or TypeScript PSI tree. */
public interface JSElement extends PsiElement {
  /** The element's name; null for an element that has none. */
  String getName();

  /** Hands the declarations this element makes visible at the place to the processor; false when it stopped. */
  default boolean processDeclarations(PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) {
    return true;
  }

  default Icon getIcon(int flags) {
    return null;
  }
}
