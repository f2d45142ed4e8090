// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayFactory;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

public interface PhpClassFieldsList extends PhpPsiElement, PhpAttributesOwner {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpClassFieldsList(this);
    else visitor.visitElement(this);
  }
  PhpClassFieldsList[] EMPTY_ARRAY = new PhpClassFieldsList[0];
  ArrayFactory<PhpClassFieldsList> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new PhpClassFieldsList[count];

  default List<Field> getFields() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, Field.class);
  }

  default PhpModifierList getModifierList() {
    return PsiTreeUtil.getChildOfType(this, PhpModifierList.class);
  }
}
