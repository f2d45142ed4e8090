// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** Collects the problems an inspection's visitor registers in one file. */
public class ProblemsHolder {
  private final PsiFile myFile;
  private final boolean myOnTheFly;
  private final List<ProblemDescriptor> myResults = new ArrayList<>();

  public ProblemsHolder(PsiFile file, boolean onTheFly) {
    myFile = file;
    myOnTheFly = onTheFly;
  }

  public void registerProblem(@NotNull PsiElement element, @NotNull String descriptionTemplate, LocalQuickFix @NotNull ... fixes) {
    // This overload builds a plain ProblemDescriptorBase with no on-the-fly flag and no end
    // element; the platform builds a full descriptor carrying the holder's on-the-fly setting.
    registerProblem(new ProblemDescriptorBase(element, null, descriptionTemplate, fixes));
  }

  public void registerProblem(@NotNull PsiElement element, @NotNull String descriptionTemplate, ProblemHighlightType highlightType,
                              LocalQuickFix @NotNull ... fixes) {
    registerProblem(element, descriptionTemplate, highlightType, null, fixes);
  }

  public void registerProblem(@NotNull PsiElement element, @NotNull String descriptionTemplate, ProblemHighlightType highlightType,
                              com.intellij.openapi.util.TextRange rangeInElement, LocalQuickFix @NotNull ... fixes) {
    registerProblem(new com.intellij.codeInspection.ex.ProblemDescriptorImpl(element, element, descriptionTemplate, fixes, highlightType, false,
                                                                             rangeInElement, myOnTheFly));
  }

  public void registerProblem(@NotNull PsiElement element, com.intellij.openapi.util.TextRange rangeInElement, @NotNull String descriptionTemplate,
                              LocalQuickFix @NotNull ... fixes) {
    registerProblem(element, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, rangeInElement, fixes);
  }

  public com.intellij.openapi.project.Project getProject() {
    return myFile.getProject();
  }

  public void registerProblem(@NotNull ProblemDescriptor descriptor) {
    myResults.add(descriptor);
  }

  public @NotNull List<ProblemDescriptor> getResults() {
    return myResults;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public boolean isOnTheFly() {
    return myOnTheFly;
  }
}
