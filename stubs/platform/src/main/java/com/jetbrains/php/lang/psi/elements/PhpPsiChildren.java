// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;

/** The children of hand-built PHP trees that the element interfaces answer from. */
final class PhpPsiChildren {
  private PhpPsiChildren() {
  }

  /** The operator token of an expression: its first leaf child that is not blank. */
  static PsiElement operation(PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) if (child instanceof LeafPsiElement && !child.getText().isBlank()) return child;
    return null;
  }

  /** The first PHP child that is no statement: the condition or argument of a statement. */
  static PhpPsiElement firstExpression(PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpPsiElement && !(child instanceof Statement) && !(child instanceof Else) && !(child instanceof Catch) &&
          !(child instanceof Finally) && !(child instanceof PhpCase)) {
        return (PhpPsiElement)child;
      }
    }
    return null;
  }

  /** The body of a statement: its first child statement other than else-if branches. */
  static Statement body(PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Statement && !(child instanceof ElseIf)) return (Statement)child;
    }
    return null;
  }

  /** The first PHP child after the token of the text. */
  static PhpPsiElement after(PsiElement element, String token) {
    boolean seen = false;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!seen) seen = token.equalsIgnoreCase(child.getText()) && !(child instanceof PhpPsiElement);
      else if (child instanceof PhpPsiElement) return (PhpPsiElement)child;
    }
    return null;
  }
}
