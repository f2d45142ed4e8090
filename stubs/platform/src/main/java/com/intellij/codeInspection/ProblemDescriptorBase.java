// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** A problem descriptor that holds what it was made with. */
public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement myElement;
  private final TextRange myRange;
  private final String myDescription;
  private final LocalQuickFix[] myFixes;

  public ProblemDescriptorBase(PsiElement element, TextRange rangeInElement, String description, LocalQuickFix... fixes) {
    myElement = element;
    myRange = rangeInElement;
    myDescription = description;
    myFixes = fixes;
  }

  @Override
  public PsiElement getPsiElement() {
    return myElement;
  }

  @Override
  public TextRange getTextRangeInElement() {
    return myRange;
  }

  @Override
  public String getDescriptionTemplate() {
    return myDescription;
  }

  @Override
  public LocalQuickFix[] getFixes() {
    return myFixes;
  }
}
