// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptorBase;
import com.intellij.codeInspection.ProblemHighlightType;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** A problem over an element range, with how it is highlighted. */
public class ProblemDescriptorImpl extends ProblemDescriptorBase {
  private final PsiElement myEndElement;
  private final ProblemHighlightType myHighlightType;
  private final boolean myOnTheFly;

  /**
   * This stub drops isAfterEndOfLine, which the platform class keeps and reports back through its
   * isAfterEndOfLine method.
   */
  public ProblemDescriptorImpl(PsiElement startElement, PsiElement endElement, String descriptionTemplate, LocalQuickFix[] fixes,
                               ProblemHighlightType highlightType, boolean isAfterEndOfLine, TextRange rangeInElement, boolean onTheFly) {
    super(startElement, rangeInElement, descriptionTemplate, fixes == null ? LocalQuickFix.EMPTY_ARRAY : fixes);
    myEndElement = endElement;
    myHighlightType = highlightType;
    myOnTheFly = onTheFly;
  }

  @Override
  public PsiElement getStartElement() {
    return getPsiElement();
  }

  public PsiElement getEndElement() {
    return myEndElement;
  }

  @Override
  public ProblemHighlightType getHighlightType() {
    return myHighlightType;
  }

  public boolean isOnTheFly() {
    return myOnTheFly;
  }
}
