// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Whether two trees are the same code: the same kinds of nodes with the same tokens, blanks aside. */
public final class PsiEquivalenceUtil {
  private PsiEquivalenceUtil() {
  }

  public static boolean areElementsEquivalent(PsiElement first, PsiElement second) {
    if (first == second) return true;
    if (first == null || second == null || first.getClass() != second.getClass()) return false;
    if (first.getNode() != null && second.getNode() != null &&
        !Objects.equals(first.getNode().getElementType(), second.getNode().getElementType())) {
      return false;
    }
    List<PsiElement> firstChildren = significantChildren(first);
    List<PsiElement> secondChildren = significantChildren(second);
    if (firstChildren.isEmpty() && secondChildren.isEmpty()) return Objects.equals(first.getText(), second.getText());
    if (firstChildren.size() != secondChildren.size()) return false;
    for (int i = 0; i < firstChildren.size(); i++) {
      if (!areElementsEquivalent(firstChildren.get(i), secondChildren.get(i))) return false;
    }
    return true;
  }

  private static List<PsiElement> significantChildren(PsiElement element) {
    List<PsiElement> children = new ArrayList<>();
    for (PsiElement child : element.getChildren()) if (!(child instanceof PsiWhiteSpace)) children.add(child);
    return children;
  }
}
