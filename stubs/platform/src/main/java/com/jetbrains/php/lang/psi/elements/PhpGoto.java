// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpGoto extends Statement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpGoto(this);
    else visitor.visitElement(this);
  }

  /** The labels of the goto's name in its function or file. */
  default com.intellij.psi.ResolveResult[] multiResolve(boolean incompleteCode) {
    String name = getText().replaceFirst("(?i)^\\s*goto\\s+", "").replace(";", "").trim();
    com.intellij.psi.PsiElement scope = com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, Function.class);
    if (scope == null) scope = getContainingFile();
    java.util.List<com.intellij.psi.ResolveResult> results = new java.util.ArrayList<>();
    for (PhpGotoLabel label : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(scope, PhpGotoLabel.class)) {
      if (name.equals(label.getName())) results.add(new com.intellij.psi.PsiElementResolveResult(label));
    }
    return results.toArray(com.intellij.psi.ResolveResult.EMPTY_ARRAY);
  }
}
