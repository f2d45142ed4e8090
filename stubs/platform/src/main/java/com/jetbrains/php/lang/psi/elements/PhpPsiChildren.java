// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** The children of hand-built PHP trees that the element interfaces answer from. */
final class PhpPsiChildren {
  private PhpPsiChildren() {
  }

  static <T> T first(PsiElement element, Class<T> type) {
    for (PsiElement child : element.getChildren()) if (type.isInstance(child)) return type.cast(child);
    return null;
  }

  static <T> List<T> all(PsiElement element, Class<T> type) {
    List<T> result = new ArrayList<>();
    for (PsiElement child : element.getChildren()) if (type.isInstance(child)) result.add(type.cast(child));
    return result;
  }

  /** The first PHP child that is no statement: the condition or argument of a statement. */
  static PhpPsiElement firstExpression(PsiElement element) {
    for (PsiElement child : element.getChildren()) {
      if (child instanceof PhpPsiElement && !(child instanceof Statement) && !(child instanceof Else) && !(child instanceof Catch) &&
          !(child instanceof Finally) && !(child instanceof PhpCase)) {
        return (PhpPsiElement)child;
      }
    }
    return null;
  }

  /** The body of a statement: its first child statement other than else-if branches. */
  static Statement body(PsiElement element) {
    for (PsiElement child : element.getChildren()) {
      if (child instanceof Statement && !(child instanceof ElseIf)) return (Statement)child;
    }
    return null;
  }

  /** The first PHP child after the token of the text. */
  static PhpPsiElement after(PsiElement element, String token) {
    boolean seen = false;
    for (PsiElement child : element.getChildren()) {
      if (!seen) seen = token.equalsIgnoreCase(child.getText()) && !(child instanceof PhpPsiElement);
      else if (child instanceof PhpPsiElement) return (PhpPsiElement)child;
    }
    return null;
  }
}
