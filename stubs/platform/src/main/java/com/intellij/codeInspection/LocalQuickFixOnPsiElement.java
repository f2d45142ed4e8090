// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** A quick fix that works on the element range it was made for, rather than on the problem's element. */
public abstract class LocalQuickFixOnPsiElement implements LocalQuickFix {
  private final PsiElement myStartElement;
  private final PsiElement myEndElement;

  protected LocalQuickFixOnPsiElement(PsiElement element) {
    this(element, element);
  }

  protected LocalQuickFixOnPsiElement(PsiElement startElement, PsiElement endElement) {
    myStartElement = startElement;
    myEndElement = endElement;
  }

  public abstract String getText();

  @Override
  public String getName() {
    return getText();
  }

  public PsiElement getStartElement() {
    return myStartElement;
  }

  public PsiElement getEndElement() {
    return myEndElement;
  }

  public boolean isAvailable(Project project, PsiFile file, PsiElement startElement, PsiElement endElement) {
    return true;
  }

  public abstract void invoke(Project project, PsiFile file, PsiElement startElement, PsiElement endElement);

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    if (myStartElement == null || !myStartElement.isValid()) return;
    PsiFile file = myStartElement.getContainingFile();
    if (isAvailable(project, file, myStartElement, myEndElement)) invoke(project, file, myStartElement, myEndElement);
  }
}
