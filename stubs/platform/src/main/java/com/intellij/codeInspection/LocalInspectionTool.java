// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

/** An inspection run on one file at a time through the visitor it builds. */
public abstract class LocalInspectionTool {
  public abstract @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly);

  /** Whether the inspection runs on the file at all; the host asks before it builds the visitor. */
  public boolean isAvailableForFile(@NotNull com.intellij.psi.PsiFile file) {
    return true;
  }

  public JComponent createOptionsPanel() {
    return null;
  }
}
