// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.uast;

import com.intellij.psi.PsiElement;

/** Converts PSI to UAST; the stand-in host's PSI that implements a UAST interface is its own view. */
public final class UastContextKt {
  private UastContextKt() {
  }

  @SafeVarargs
  public static UElement toUElementOfExpectedTypes(PsiElement element, Class<? extends UElement>... types) {
    for (Class<? extends UElement> type : types) if (type.isInstance(element)) return (UElement)element;
    return null;
  }

  public static UElement toUElement(PsiElement element) {
    return element instanceof UElement ? (UElement)element : null;
  }
}
