// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import java.util.Collection;

/**
 * Pairs a resolve target with a validity flag; unlike IntelliJ's class, results lack equals and
 * compare by identity.
 */
public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement myElement;
  private final boolean myValidResult;

  public PsiElementResolveResult(PsiElement element) {
    this(element, true);
  }

  public PsiElementResolveResult(PsiElement element, boolean validResult) {
    myElement = element;
    myValidResult = validResult;
  }

  public static ResolveResult[] createResults(Collection<? extends PsiElement> elements) {
    return elements.stream().map(PsiElementResolveResult::new).toArray(ResolveResult[]::new);
  }

  public static ResolveResult[] createResults(PsiElement... elements) {
    return createResults(java.util.Arrays.asList(elements));
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    return myValidResult;
  }
}
