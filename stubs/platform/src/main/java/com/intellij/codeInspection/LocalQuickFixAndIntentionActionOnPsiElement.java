// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** A fix on an element range that is offered both with a problem and as an intention in the editor. */
public abstract class LocalQuickFixAndIntentionActionOnPsiElement extends LocalQuickFixOnPsiElement implements IntentionAction {
  protected LocalQuickFixAndIntentionActionOnPsiElement(PsiElement element) {
    super(element);
  }

  protected LocalQuickFixAndIntentionActionOnPsiElement(PsiElement startElement, PsiElement endElement) {
    super(startElement, endElement);
  }

  public abstract void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement);

  @Override
  public void invoke(Project project, PsiFile file, PsiElement startElement, PsiElement endElement) {
    invoke(project, file, null, startElement, endElement);
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    PsiElement start = getStartElement();
    return start != null && start.isValid() && isAvailable(project, file, start, getEndElement());
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    invoke(project, file, editor, getStartElement(), getEndElement());
  }
}
