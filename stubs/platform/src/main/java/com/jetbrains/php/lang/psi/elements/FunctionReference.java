// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

/** A call of a PHP function, e.g. {@code add_action('init', 'setup')}. */
public interface FunctionReference extends NavigatablePsiElement {
  /** The called function's name as written, without namespace. */
  String getName();

  /** The node of the name; null when the call has none. */
  ASTNode getNameNode();

  /** The call's arguments in order. */
  com.intellij.psi.PsiElement[] getParameters();

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpFunctionCall(this);
    else visitor.visitElement(this);
  }
}
