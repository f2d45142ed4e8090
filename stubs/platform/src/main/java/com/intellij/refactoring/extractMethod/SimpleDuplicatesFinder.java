// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.extractMethod;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.AbstractVariableData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds duplicates of an extracted fragment: runs of sibling elements whose texts, apart from whitespace, are those of
 * the fragment's elements.
 */
public class SimpleDuplicatesFinder {
  protected final List<PsiElement> myPattern = new ArrayList<>();
  protected final AbstractVariableData[] myParameters;
  protected final Collection<String> myOutputVariables;
  protected PsiElement myReplacement;

  public SimpleDuplicatesFinder(PsiElement start, PsiElement end, AbstractVariableData[] parameters, Collection<String> outputVariables) {
    for (PsiElement element = start; element != null; element = element.getNextSibling()) {
      if (isSignificant(element)) myPattern.add(element);
      if (element == end) break;
    }
    myParameters = parameters;
    myOutputVariables = outputVariables;
  }

  /** The call that replaces each duplicate. */
  public void setReplacement(PsiElement replacement) {
    myReplacement = replacement;
  }

  /** The duplicates in the scope elements, outside the fragment itself and the method made of it. */
  public List<SimpleMatch> findDuplicates(List<PsiElement> scope, PsiElement generatedMethod) {
    List<SimpleMatch> matches = new ArrayList<>();
    if (myPattern.isEmpty()) return matches;
    for (PsiElement root : scope) {
      if (root == null) continue;
      for (PsiElement candidate : PsiTreeUtil.findChildrenOfType(root, myPattern.get(0).getClass())) {
        if (PsiTreeUtil.isAncestor(generatedMethod, candidate, false) || myPattern.contains(candidate)) continue;
        SimpleMatch match = matchAt(candidate);
        if (match != null) matches.add(match);
      }
    }
    return matches;
  }

  private SimpleMatch matchAt(PsiElement start) {
    PsiElement current = start;
    PsiElement last = null;
    for (PsiElement expected : myPattern) {
      while (current != null && !isSignificant(current)) current = current.getNextSibling();
      if (current == null || !isEquivalent(expected, current)) return null;
      last = current;
      current = current.getNextSibling();
    }
    return new SimpleMatch(start, last);
  }

  /** Whether the candidate is a duplicate of the pattern element: the same text apart from whitespace. */
  protected boolean isEquivalent(PsiElement pattern, PsiElement candidate) {
    // Text only: unlike the host, parameters are not matched, so a duplicate using other variables
    // is missed and no changed parameters are recorded.
    return pattern.getClass() == candidate.getClass() && normalize(pattern.getText()).equals(normalize(candidate.getText()));
  }

  private static String normalize(String text) {
    return text.replaceAll("\\s+", " ").trim();
  }

  private static boolean isSignificant(PsiElement element) {
    return !(element instanceof PsiWhiteSpace) && !(element instanceof PsiComment);
  }
}
