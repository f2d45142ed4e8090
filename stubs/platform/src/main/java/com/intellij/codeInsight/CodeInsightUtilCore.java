// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;

public final class CodeInsightUtilCore {
  private CodeInsightUtilCore() {
  }

  /** Runs the formatting postponed on the element's file and gives the element as it is after it; the stand-in postpones none. */
  public static <T extends PsiElement> T forcePsiPostprocessAndRestoreElement(T element) {
    return element;
  }
}
