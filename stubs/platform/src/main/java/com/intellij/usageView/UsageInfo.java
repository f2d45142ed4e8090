// Stand-in of the host's API, written from this project's callers.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

/** A usage found by a refactoring: the element where it stands. */
public class UsageInfo {
  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];
  private final PsiElement myElement;

  public UsageInfo(PsiElement element) {
    myElement = element;
  }

  /** A usage at the reference's element. */
  public UsageInfo(com.intellij.psi.PsiReference reference) {
    this(reference.getElement());
  }

  /** The file of the usage. */
  public com.intellij.psi.PsiFile getFile() {
    PsiElement element = getElement();
    return element == null ? null : element.getContainingFile();
  }

  public PsiElement getElement() {
    return myElement != null && myElement.isValid() ? myElement : null;
  }
}
