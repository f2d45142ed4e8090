// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayFactory;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

public interface PhpTraitUseRule extends PhpPsiElement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpTraitUseRule(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpTraitUseRule;
  PhpTraitUseRule[] EMPTY_ARRAY = new PhpTraitUseRule[0];
  ArrayFactory<PhpTraitUseRule> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new PhpTraitUseRule[count];

  /** The methods the rule names. */
  default List<Method> getMethods() {
    List<Method> methods = new ArrayList<>();
    for (MethodReference reference : PsiTreeUtil.getChildrenOfTypeAsList(this, MethodReference.class)) {
      if (reference.resolve() instanceof Method) methods.add((Method)reference.resolve());
    }
    return methods;
  }
}
