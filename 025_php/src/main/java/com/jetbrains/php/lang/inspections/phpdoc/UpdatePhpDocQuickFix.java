/*
 * Quick fix that finds the function around the problem element, builds a fresh doc comment for it
 * with PhpDocCommentGenerator and puts that in place of the function's current doc comment.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.elements.Function;

/** Rewrites the doc comment of the function to match its signature. */
class UpdatePhpDocQuickFix implements LocalQuickFix {
  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.update.doc");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // Non-strict lookup: the problem element counts if it is itself a function.
    Function function = PsiTreeUtil.getParentOfType(element, Function.class, false);
    PhpDocComment comment = function == null ? null : function.getDocComment();
    // Only an existing comment is replaced; with no function or no doc comment the fix does
    // nothing.
    if (comment == null) return;
    PhpDocComment updated = PhpDocCommentGenerator.constructDocComment(project, function, true);
    if (updated != null) comment.replace(updated);
  }
}
