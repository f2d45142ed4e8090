// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

/** An intention decided on and run for the element at the caret. */
public abstract class BaseElementAtCaretIntentionAction implements IntentionAction {
  private String myText = "";

  public abstract boolean isAvailable(Project project, Editor editor, PsiElement element);

  public abstract void invoke(Project project, Editor editor, PsiElement element) throws IncorrectOperationException;

  @Override
  public String getText() {
    return myText;
  }

  protected void setText(String text) {
    myText = text;
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    // Only the element to the right of the caret is tried here; the platform also tries the one on
    // its left.
    PsiElement element = elementAtCaret(editor, file);
    return element != null && isAvailable(project, editor, element);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    PsiElement element = elementAtCaret(editor, file);
    if (element != null) invoke(project, editor, element);
  }

  private static PsiElement elementAtCaret(Editor editor, PsiFile file) {
    return editor == null ? null : file.findElementAt(editor.getCaretModel().getOffset());
  }
}
