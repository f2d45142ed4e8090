// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

/** Telling the user why a refactoring cannot go on. */
public final class CommonRefactoringUtil {
  private static final Logger LOG = Logger.getInstance(CommonRefactoringUtil.class);

  private CommonRefactoringUtil() {
  }

  /** Shows the message as a hint at the editor; in tests it is thrown instead. */
  public static void showErrorHint(Project project, Editor editor, String message, String title, String helpId) {
    if (ApplicationManager.getApplication().isUnitTestMode()) throw new RefactoringErrorHintException(message);
    // Outside tests this stub only logs it, showing nothing.
    LOG.warn(title + ": " + message);
  }

  /** The hint a refactoring shows, thrown in tests. */
  public static class RefactoringErrorHintException extends RuntimeException {
    public RefactoringErrorHintException(String message) {
      super(message);
    }
  }

  /** Whether the file of the element may be changed: it is not on disk, or it is writable there. */
  public static boolean checkReadOnlyStatus(com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiFile file = element.getContainingFile();
    com.intellij.openapi.vfs.VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    // The platform also tries making it writable.
    return virtualFile == null || virtualFile.isWritable();
  }

  public static boolean checkReadOnlyStatus(Project project, com.intellij.psi.PsiElement element) {
    return checkReadOnlyStatus(element);
  }

  /** Shows the message in a dialog; in tests it is thrown instead. */
  public static void showErrorMessage(String title, String message, String helpId, Project project) {
    showErrorHint(project, null, message, title, helpId);
  }
}
