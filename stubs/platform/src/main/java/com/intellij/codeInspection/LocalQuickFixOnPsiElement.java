// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

/** A quick fix that works on the element range it was made for, rather than on the problem's element. */
public abstract class LocalQuickFixOnPsiElement implements LocalQuickFix {
  protected final SmartPsiElementPointer<PsiElement> myStartElement;
  protected final SmartPsiElementPointer<PsiElement> myEndElement;

  protected LocalQuickFixOnPsiElement(PsiElement element) {
    this(element, element);
  }

  protected LocalQuickFixOnPsiElement(PsiElement startElement, PsiElement endElement) {
    myStartElement = startElement == null ? null : SmartPointerManager.createPointer(startElement);
    myEndElement = endElement == null ? null : SmartPointerManager.createPointer(endElement);
  }

  public abstract String getText();

  @Override
  public String getName() {
    return getText();
  }

  public PsiElement getStartElement() {
    return myStartElement == null ? null : myStartElement.getElement();
  }

  public PsiElement getEndElement() {
    return myEndElement == null ? null : myEndElement.getElement();
  }

  public boolean isAvailable(Project project, PsiFile file, PsiElement startElement, PsiElement endElement) {
    return true;
  }

  public abstract void invoke(Project project, PsiFile file, PsiElement startElement, PsiElement endElement);

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement start = getStartElement();
    PsiElement end = getEndElement();
    // Unlike the platform class, which gives up when either the start or the end element is gone,
    // this stub checks only the start and may hand a null end to isAvailable and invoke.
    if (start == null || !start.isValid()) return;
    PsiFile file = start.getContainingFile();
    if (isAvailable(project, file, start, end)) invoke(project, file, start, end);
  }
}
