// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ArrayFactory;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface Method extends Function, PhpClassMember {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpMethod(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof Method;
  Method[] EMPTY = new Method[0];
  ArrayFactory<Method> ARRAY_FACTORY = count -> count == 0 ? EMPTY : new Method[count];

  enum MethodType {
    CONSTRUCTOR, DESTRUCTOR, REGULAR_METHOD
  }

  /** Whether the method is a constructor, a destructor or another method; with allowDeprecated an old-style constructor counts. */
  MethodType getMethodType(boolean allowDeprecated);
}
