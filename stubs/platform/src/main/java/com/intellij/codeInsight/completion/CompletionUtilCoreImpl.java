// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

/** Completion works on a copy of the file; this finds the element of the file it was copied from. */
public final class CompletionUtilCoreImpl {
  private CompletionUtilCoreImpl() {
  }

  /** The element the copy was made of; null for an element that is no copy (the stand-in host makes no copies). */
  public static <T extends PsiElement> T getOriginalElement(T element) {
    return null;
  }
}
