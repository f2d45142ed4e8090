// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

public interface PhpAttributesList extends PhpPsiElement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpAttributesList(this);
    else visitor.visitElement(this);
  }

  default Collection<PhpAttribute> getAttributes() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, PhpAttribute.class);
  }
}
