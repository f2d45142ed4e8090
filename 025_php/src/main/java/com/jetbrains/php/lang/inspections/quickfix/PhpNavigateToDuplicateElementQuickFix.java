/*
 * Quick fix that opens the file of another element from a group of duplicates in an editor and
 * focuses it. That element is given at construction and held through a smart pointer. If the
 * element is gone, or its file has no virtual file, nothing happens.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import org.jetbrains.annotations.NotNull;

/** Goes to another element of a group of duplicates: opens its file in an editor. */
public class PhpNavigateToDuplicateElementQuickFix implements LocalQuickFix {
  /**
   * A smart pointer, so the target can still be found after the file is reparsed between problem
   * creation and use.
   */
  private final SmartPsiElementPointer<PsiElement> myDuplicate;
  /**
   * Caller-chosen text, returned as the family name.
   */
  private final String myName;

  public PhpNavigateToDuplicateElementQuickFix(@NotNull PsiElement duplicate, @NotNull String name) {
    myDuplicate = SmartPointerManager.createPointer(duplicate);
    myName = name;
  }

  @Override
  public @NotNull String getFamilyName() {
    return myName;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement duplicate = myDuplicate.getElement();
    PsiFile file = duplicate == null ? null : duplicate.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile != null) FileEditorManager.getInstance(project).openFile(virtualFile, true);
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }
}
