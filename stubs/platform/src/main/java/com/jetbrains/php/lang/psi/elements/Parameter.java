// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ArrayFactory;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface Parameter extends PhpNamedElement, PhpAttributesOwner, PhpTypeDeclarationOwner<PhpFieldType> {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpParameter(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof Parameter;
  Parameter[] EMPTY_ARRAY = new Parameter[0];
  ArrayFactory<Parameter> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new Parameter[count];

  boolean isOptional();

  boolean isVariadic();

  boolean isPassByRef();

  /** Whether the constructor parameter is also a field ("promoted"). */
  boolean isPromotedField();

  PhpModifier.Access getPromotedFieldAccess();

  PsiElement getDefaultValue();

  String getDefaultValuePresentation();

  /** The type from the code, declarations aside. */
  PhpType getLocalType();

  PhpDocParamTag getDocTag();

  @Override
  PhpParameterType getTypeDeclaration();
}
