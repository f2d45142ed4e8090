// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ArrayFactory;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

public interface Function extends PhpNamedElement, ParameterListOwner, PhpAttributesOwner, PhpTypeDeclarationOwner<PhpReturnType>, PhpScopeHolder {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpFunction(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof Function;
  Function[] EMPTY_ARRAY = new Function[0];
  ArrayFactory<Function> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new Function[count];

  boolean isClosure();

  /** The type from the function's code, declarations aside; interactive asks for what the editor may compute slowly. */
  PhpType getLocalType(boolean interactive);

  PhpType getDocType();

  PhpReturnType getReturnType();

  @Override
  PhpReturnType getTypeDeclaration();

  PhpControlFlow getControlFlow();

  boolean hasRefParams();

  boolean isReturningByReference();

  Collection<String> getDocExceptions();

  @Override
  Parameter[] getParameters();

  @Override
  default Parameter getParameter(int index) {
    Parameter[] parameters = getParameters();
    return index >= 0 && index < parameters.length ? parameters[index] : null;
  }
}
