// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;

/** Changes of JavaScript trees. */
public final class JSChangeUtil {
  private JSChangeUtil() {
  }

  public static JSExpression replaceExpression(JSExpression expression, JSExpression newExpression) {
    return (JSExpression)expression.replace((PsiElement)newExpression);
  }

  /** A new identifier node of the name. */
  public static ASTNode createNameIdentifier(Project project, String name, JSLanguageDialect dialect) {
    return new LeafPsiElement(JSTokenTypes.IDENTIFIER, name);
  }

  /**
   * Deletes an element of a comma-separated list with its comma: the comma after it (and the white space after that)
   * when there is one, else the comma before it (and the white space before the element).
   */
  public static void removeRangeWithRemovalOfCommas(PsiElement element, PsiElement[] elements) {
    PsiElement parent = element.getParent();
    if (!(parent instanceof CompositePsiElement)) {
      element.delete();
      return;
    }
    PsiElement first = element;
    PsiElement last = element;
    PsiElement next = skipWhiteSpace(element.getNextSibling(), true);
    if (next != null && isComma(next)) {
      last = next;
      PsiElement afterComma = next.getNextSibling();
      while (afterComma != null && isWhiteSpace(afterComma)) {
        last = afterComma;
        afterComma = afterComma.getNextSibling();
      }
    }
    else {
      PsiElement prev = skipWhiteSpace(element.getPrevSibling(), false);
      if (prev != null && isComma(prev)) first = prev;
    }
    ((CompositePsiElement)parent).deleteChildRange(first, last);
  }

  private static PsiElement skipWhiteSpace(PsiElement element, boolean forward) {
    while (element != null && isWhiteSpace(element)) element = forward ? element.getNextSibling() : element.getPrevSibling();
    return element;
  }

  private static boolean isComma(PsiElement element) {
    return element.getNode() != null && element.getNode().getElementType() == JSTokenTypes.COMMA;
  }

  private static boolean isWhiteSpace(PsiElement element) {
    return element.getNode() != null && element.getNode().getElementType() == JSTokenTypes.WHITE_SPACE;
  }
}
