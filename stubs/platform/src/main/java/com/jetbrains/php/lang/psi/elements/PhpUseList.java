// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpUseList extends PhpPsiElement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpUseList(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpUseList;

  default PhpUse[] getDeclarations() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, PhpUse.class).toArray(new PhpUse[0]);
  }

  /** The common namespace of a group use; null for others. */
  default PhpNamespaceReference getNamespaceReference() {
    return PsiTreeUtil.getChildOfType(this, PhpNamespaceReference.class);
  }
}
