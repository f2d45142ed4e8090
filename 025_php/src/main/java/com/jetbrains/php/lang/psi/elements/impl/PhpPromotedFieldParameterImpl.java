/*
 * Lets a promoted constructor parameter act as a field as well as a parameter. It is built from a
 * tree node or from a parameter stub under the promoted-field stub type. Visitors still see it as
 * a parameter, while the Field methods answer from the enclosing method and the parameter's
 * promoted access.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.stubs.PhpParameterStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

/** A constructor parameter with a visibility, {@code __construct(private int $a)}: a parameter that also declares a field. */
public class PhpPromotedFieldParameterImpl extends ParameterImpl implements Field {
  public PhpPromotedFieldParameterImpl(ASTNode node) {
    super(node);
  }

  public PhpPromotedFieldParameterImpl(PhpParameterStub stub) {
    super(stub, PhpStubElementTypes.PROMOTED_FIELD_PARAMETER);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    // PHP visitors receive visitPhpParameter, so code that walks parameters also reaches promoted
    // ones.
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpParameter(this);
    else visitor.visitElement(this);
  }

  @Override
  public boolean isConstant() {
    // A promoted parameter declares a property, never a class constant.
    return false;
  }

  /** A promoted field is declared in the parameter list, not in a fields list. */
  @Override
  public PhpClassFieldsList getParentList() {
    return null;
  }

  @Override
  public PhpClass getContainingClass() {
    // The nearest enclosing method is the one whose parameter list holds this parameter; outside
    // any method there is no class, and the result is null.
    Method constructor = PsiTreeUtil.getParentOfType(this, Method.class);
    return constructor == null ? null : constructor.getContainingClass();
  }

  @Override
  public PhpModifier getModifier() {
    // Only the access comes from the parameter; abstractness is fixed at IMPLEMENTED and state at
    // DYNAMIC, whatever the text says.
    return PhpModifier.instance(getPromotedFieldAccess(), PhpModifier.Abstractness.IMPLEMENTED, PhpModifier.State.DYNAMIC);
  }
}
