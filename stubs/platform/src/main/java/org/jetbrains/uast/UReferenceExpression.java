// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.uast;

import com.intellij.psi.PsiElement;

/** A reference to a declaration. */
public interface UReferenceExpression extends UElement {
  PsiElement resolve();
}
