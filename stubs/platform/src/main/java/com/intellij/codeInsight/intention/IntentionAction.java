// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

/** A quick action offered at a place in a file (Alt+Enter). */
public interface IntentionAction extends FileModifier {
  String getText();

  String getFamilyName();

  boolean isAvailable(Project project, Editor editor, PsiFile file);

  void invoke(Project project, Editor editor, PsiFile file) throws IncorrectOperationException;

  IntentionAction[] EMPTY_ARRAY = new IntentionAction[0];
}
