package com.jetbrains.php.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;

import java.util.Collection;
import java.util.Set;

/** A PHP refactoring run over its usages; afterwards it can drop the use statements the refactoring left unused. */
public abstract class PhpBaseRefactoringProcessor extends BaseRefactoringProcessor {
  protected PhpBaseRefactoringProcessor(Project project) {
    super(project);
  }

  @Override
  protected final void performRefactoring(UsageInfo[] usages) {
    // This is final, so subclasses put their changes in performMainRefactoring.
    performMainRefactoring(usages);
  }

  protected abstract void performMainRefactoring(UsageInfo[] usages);

  /** Whether the refactoring cleans up the use statements of the files it changed even when the user does not ask for it. */
  protected boolean forceOptimizeImports() {
    return false;
  }

  /** Deletes the use statements (of classes, functions, constants) whose names the rest of their PHP file no longer uses. */
  protected void optimizeImports(Set<PsiFile> files) {
    // Does nothing unless a subclass makes forceOptimizeImports return true.
    if (!forceOptimizeImports()) return;
    for (PsiFile file : files) {
      if (!(file instanceof PhpFile)) continue;
      Collection<PhpUse> uses = PsiTreeUtil.findChildrenOfType(file, PhpUse.class);
      // References are collected once per file, before any use statement is deleted.
      Collection<PhpReference> references = PsiTreeUtil.findChildrenOfType(file, PhpReference.class);
      for (PhpUse use : uses) {
        // Trait imports are always kept.
        if (use.isTraitImport() || isUsed(use, references)) continue;
        PhpCodeEditUtil.deleteUse(use);
      }
    }
  }

  private static boolean isUsed(PhpUse use, Collection<PhpReference> references) {
    // In the file, a use is known by its alias, else by the last segment of its name, e.g. A\B\C
    // as C.
    String name = use.getAliasName() != null ? use.getAliasName() : PhpLangUtil.toShortName(use.getFQN());
    for (PhpReference reference : references) {
      // References inside the use statement itself do not count as uses.
      if (PsiTreeUtil.isAncestor(use, reference, false)) continue;
      String text = reference.getText();
      int separator = text.indexOf('\\');
      // A qualified reference uses its first segment, e.g. B\C\f() gives B; an unqualified one
      // uses its name. A leading backslash gives an empty first segment, which matches no use.
      String first = separator < 0 ? reference.getName() : text.substring(0, separator);
      // Letter case is ignored, as PHP ignores it for class and function names.
      if (first != null && first.equalsIgnoreCase(name)) return true;
    }
    return false;
  }
}
