/*
 * Reports a file whose last non-blank leaf is the PHP closing tag, and offers the shared
 * remove-closing-tag fix for it; each visited file is checked once, and the problems go to the
 * holder given at construction.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

/** Reports the closing tag {@code ?>} that ends a file: only blanks follow it, so it only risks sending them as output. */
public class PhpRedundantClosingTagVisitor extends PhpElementVisitor {
  /**
   * Every problem found in the file is registered here.
   */
  private final ProblemsHolder myHolder;

  public PhpRedundantClosingTagVisitor(ProblemsHolder holder) {
    myHolder = holder;
  }

  @Override
  public void visitPhpFile(PhpFile file) {
    // Starts at the file's deepest last leaf and steps back over whitespace leaves. For text
    // ending "?>\n\n" the two newlines are skipped and the tag is reached; any other trailing
    // text, such as HTML after the tag, stops the walk, and nothing is reported.
    PsiElement last = PsiTreeUtil.getDeepestLast(file);
    while (last instanceof PsiWhiteSpace) last = PsiTreeUtil.prevLeaf(last);
    if (PhpPsiUtil.isOfType(last, PhpTokenTypes.PHP_CLOSING_TAG)) {
      myHolder.registerProblem(last, PhpBundle.message("inspection.redundant.closing.tag"),
                               PhpRedundantClosingTagInspection.PhpRemoveClosingTagQuickFix.INSTANCE);
    }
  }
}
