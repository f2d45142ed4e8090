// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpSwitch extends StatementWithArgument {
  com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement> INSTANCEOF = element -> element instanceof PhpSwitch;

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpSwitch(this);
    else visitor.visitElement(this);
  }

  default PhpPsiElement getArgument() {
    return PhpPsiChildren.firstExpression(this);
  }

  /** The cases and the default case, in order, also within the braces of the switch. */
  default PhpCase[] getAllCases() {
    java.util.List<PhpCase> cases = new java.util.ArrayList<>(PsiTreeUtil.getChildrenOfTypeAsList(this, PhpCase.class));
    for (Statement group : PsiTreeUtil.getChildrenOfTypeAsList(this, Statement.class)) {
      cases.addAll(PsiTreeUtil.getChildrenOfTypeAsList(group, PhpCase.class));
    }
    return cases.toArray(new PhpCase[0]);
  }

  default PhpCase getDefaultCase() {
    for (PhpCase phpCase : getAllCases()) if (phpCase.getText().trim().startsWith("default")) return phpCase;
    return null;
  }
}
