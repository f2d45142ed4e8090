// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** A problem found in an element: its text, the range in the element (null for all of it) and its fixes. */
public interface ProblemDescriptor {
  PsiElement getPsiElement();

  TextRange getTextRangeInElement();

  String getDescriptionTemplate();

  LocalQuickFix[] getFixes();

  /** The first element of the problem's range. */
  default PsiElement getStartElement() {
    return getPsiElement();
  }

  default ProblemHighlightType getHighlightType() {
    return ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
  }
}
