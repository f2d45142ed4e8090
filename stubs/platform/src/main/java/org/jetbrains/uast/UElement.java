// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.uast;

import com.intellij.psi.PsiElement;
import org.jetbrains.uast.visitor.UastVisitor;

/**
 * A language-independent view of a PSI element. The stand-in host converts nothing: a PSI element
 * that implements a UAST interface is its own view (see UastContextKt).
 */
public interface UElement {
  PsiElement getSourcePsi();

  /** The view of the nearest parent that has one. */
  default UElement getUastParent() {
    PsiElement source = getSourcePsi();
    for (PsiElement e = source == null ? null : source.getParent(); e != null; e = e.getParent()) {
      if (e instanceof UElement) return (UElement)e;
    }
    return null;
  }

  /** Visits this element and, unless the visitor says stop, its children. */
  default void accept(UastVisitor visitor) {
    // This stub never visits the children, unlike UAST.
    visitor.visitElement(this);
  }
}
