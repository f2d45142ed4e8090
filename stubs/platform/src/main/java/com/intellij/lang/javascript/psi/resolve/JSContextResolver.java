// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;

/** Finds what {@code this} stands for at a place. */
public final class JSContextResolver {
  private JSContextResolver() {
  }

  /** The class or the function scope {@code this} is in; null at the top of a file. */
  public static PsiElement findContextElement(PsiElement place) {
    for (PsiElement parent = place.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof JSClass || parent instanceof JSExecutionScope) return parent;
    }
    return null;
  }
}
