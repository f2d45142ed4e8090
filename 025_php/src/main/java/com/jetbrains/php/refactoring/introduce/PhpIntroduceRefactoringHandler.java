package com.jetbrains.php.refactoring.introduce;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;

/** The handler an introduce dialog reports to. */
public interface PhpIntroduceRefactoringHandler<S extends PhpIntroduceBaseSettings> {
  /** Shows the conflicts found; gives the exit code of that dialog (OK goes on with the refactoring). */
  int reportConflicts(MultiMap<PsiElement, String> conflicts, Project project);
}
