// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ArrayFactory;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface Field extends PhpClassMember, PhpAttributesOwner, PhpTypeDeclarationOwner<PhpFieldType> {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpField(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof Field;
  Field[] EMPTY_ARRAY = new Field[0];
  ArrayFactory<Field> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new Field[count];

  /** Whether it is a class constant. */
  boolean isConstant();

  PsiElement getDefaultValue();

  String getDefaultValuePresentation();

  PhpClassFieldsList getParentList();

  @Override
  PhpFieldType getTypeDeclaration();
}
