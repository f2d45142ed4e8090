// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

/** A call of a PHP function, e.g. {@code add_action('init', 'setup')}. */
public interface FunctionReference extends PhpReference, NavigatablePsiElement, ParameterListOwner {
  com.intellij.openapi.util.Condition<PsiElement> INSTANCEOF = element -> element instanceof FunctionReference;

  /** The called function's name as written, without namespace. */
  @Override
  default String getName() {
    return PhpReference.super.getName();
  }

  /** The node of the name; null when the call has none. */
  @Override
  default ASTNode getNameNode() {
    return PhpReference.super.getNameNode();
  }

  /** The call's arguments in order. */
  com.intellij.psi.PsiElement[] getParameters();

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpFunctionCall(this);
    else visitor.visitElement(this);
  }

  /** The argument at the index; null when there are fewer. */
  default PsiElement getParameter(int index) {
    PsiElement[] parameters = getParameters();
    return index >= 0 && index < parameters.length ? parameters[index] : null;
  }

  default ParameterList getParameterList() {
    return PsiTreeUtil.getChildOfType(this, ParameterList.class);
  }
}
