// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;

/** What a name in the code stands for when it is an alias: the use statement that imports it. */
public final class PhpTargetElementEvaluator {
  private PhpTargetElementEvaluator() {
  }

  /** The {@code use ... as Alias} statement whose alias the reference's unqualified name is; null when it is none. */
  public static PsiElement getElementByReference(com.intellij.psi.PsiReference ref) {
    PsiElement reference = ref == null ? null : ref.getElement();
    if (!(reference instanceof PhpReference) || !((PhpReference)reference).getImmediateNamespaceName().isEmpty()) return null;
    if (PsiTreeUtil.getParentOfType(reference, PhpUse.class) != null) return null;
    String name = ((PhpReference)reference).getName();
    if (name == null || reference.getContainingFile() == null) return null;
    for (PhpUseList list : PsiTreeUtil.findChildrenOfType(reference.getContainingFile(), PhpUseList.class)) {
      for (PhpUse use : list.getDeclarations()) {
        if (use.getAliasName() != null && name.equalsIgnoreCase(use.getAliasName())) return use;
      }
    }
    return null;
  }
}
