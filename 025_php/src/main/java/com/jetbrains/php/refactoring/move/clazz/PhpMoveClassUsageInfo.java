package com.jetbrains.php.refactoring.move.clazz;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpClass;

/** A usage of a class that moves to another namespace: the second step of the move changes it. */
public abstract class PhpMoveClassUsageInfo extends UsageInfo {
  protected PhpMoveClassUsageInfo(PsiElement element) {
    super(element);
  }

  /** Moves the class (or fixes this usage) for the new namespace; gives the file changed, or null. */
  public abstract PsiFile secondStepProcess(Project project, String newNamespaceName, PhpClass clazz) throws IncorrectOperationException;

  /** Commits the document that was edited and formats the file. */
  protected static void commitAndReformat(Project project, PsiFile file, Document document) {
    // The document is committed before formatting, so the formatter works on PSI that matches the
    // edited text.
    PsiDocumentManager.getInstance(project).commitDocument(document);
    CodeStyleManager.getInstance(project).reformat(file);
  }

  /**
   * Formats only; the caller must already have committed any document edits.
   */
  protected static void reformatFile(Project project, PhpFile file) {
    CodeStyleManager.getInstance(project).reformat(file);
  }
}
