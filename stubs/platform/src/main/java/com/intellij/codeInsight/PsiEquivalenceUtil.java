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
    return areElementsEquivalent(first, second, null, null, null, true);
  }

  /**
   * As {@link #areElementsEquivalent(PsiElement, PsiElement)}; comments count only when asked for, and with a
   * comparator two references are also the same when the elements they resolve to compare as equal.
   */
  public static boolean areElementsEquivalent(PsiElement first, PsiElement second,
                                              java.util.Comparator<? super PsiElement> resolvedElementsComparator,
                                              boolean areCommentsSignificant) {
    if (first == second) return true;
    if (first == null || second == null) return false;
    if (resolvedElementsComparator != null && first instanceof com.intellij.psi.PsiReference && second instanceof com.intellij.psi.PsiReference) {
      PsiElement firstTarget = ((com.intellij.psi.PsiReference)first).resolve();
      PsiElement secondTarget = ((com.intellij.psi.PsiReference)second).resolve();
      // Equal targets make the trees equal here without comparing their children; the host uses
      // targets only to tell trees apart.
      if (firstTarget != null && secondTarget != null && resolvedElementsComparator.compare(firstTarget, secondTarget) == 0) return true;
    }
    if (first.getClass() != second.getClass()) return false;
    if (first.getNode() != null && second.getNode() != null &&
        !Objects.equals(first.getNode().getElementType(), second.getNode().getElementType())) {
      return false;
    }
    List<PsiElement> firstChildren = significantChildren(first);
    List<PsiElement> secondChildren = significantChildren(second);
    if (!areCommentsSignificant) {
      firstChildren.removeIf(child -> child instanceof com.intellij.psi.PsiComment);
      secondChildren.removeIf(child -> child instanceof com.intellij.psi.PsiComment);
    }
    if (firstChildren.isEmpty() && secondChildren.isEmpty()) return Objects.equals(first.getText(), second.getText());
    if (firstChildren.size() != secondChildren.size()) return false;
    for (int i = 0; i < firstChildren.size(); i++) {
      if (!areElementsEquivalent(firstChildren.get(i), secondChildren.get(i), resolvedElementsComparator, areCommentsSignificant)) return false;
    }
    return true;
  }

  /**
   * Whether two trees are the same code: the same kinds of nodes, with leaves the same by the leaf comparator (by text
   * without one), counting only the children the condition finds significant (all without one), comments only when
   * asked for; two references whose targets the resolved-elements comparator tells apart are different.
   */
  public static boolean areElementsEquivalent(PsiElement first, PsiElement second,
                                              java.util.Comparator<? super PsiElement> resolvedElementsComparator,
                                              java.util.Comparator<? super PsiElement> leafElementsComparator,
                                              com.intellij.openapi.util.Condition<? super PsiElement> isElementSignificantCondition,
                                              boolean areCommentsSignificant) {
    if (first == second) return true;
    if (first == null || second == null || first.getClass() != second.getClass()) return false;
    if (first.getNode() != null && second.getNode() != null &&
        !Objects.equals(first.getNode().getElementType(), second.getNode().getElementType())) {
      return false;
    }
    if (resolvedElementsComparator != null && first instanceof com.intellij.psi.PsiReference && second instanceof com.intellij.psi.PsiReference) {
      PsiElement firstTarget = ((com.intellij.psi.PsiReference)first).resolve();
      PsiElement secondTarget = ((com.intellij.psi.PsiReference)second).resolve();
      if (firstTarget != null && secondTarget != null && resolvedElementsComparator.compare(firstTarget, secondTarget) != 0) return false;
    }
    List<PsiElement> firstChildren = significantChildren(first);
    List<PsiElement> secondChildren = significantChildren(second);
    for (List<PsiElement> children : List.of(firstChildren, secondChildren)) {
      if (!areCommentsSignificant) children.removeIf(child -> child instanceof com.intellij.psi.PsiComment);
      if (isElementSignificantCondition != null) children.removeIf(child -> !isElementSignificantCondition.value(child));
    }
    if (firstChildren.isEmpty() && secondChildren.isEmpty()) {
      return leafElementsComparator != null ? leafElementsComparator.compare(first, second) == 0 : Objects.equals(first.getText(), second.getText());
    }
    if (firstChildren.size() != secondChildren.size()) return false;
    for (int i = 0; i < firstChildren.size(); i++) {
      if (!areElementsEquivalent(firstChildren.get(i), secondChildren.get(i), resolvedElementsComparator, leafElementsComparator,
                                 isElementSignificantCondition, areCommentsSignificant)) {
        return false;
      }
    }
    return true;
  }

  private static List<PsiElement> significantChildren(PsiElement element) {
    List<PsiElement> children = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) if (!(child instanceof PsiWhiteSpace)) children.add(child);
    return children;
  }
}
