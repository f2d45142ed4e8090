/*
 * Reads a `define()` call as a named constant. getParameters fetches the call's arguments, getName
 * takes the first argument when it is a string literal, and getValue and getValuePresentation use
 * the second argument. Missing arguments give a null name, a null value and an empty presentation.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.stubs.StubElement;

/** A constant defined by a call, {@code define('NAME', value)}: the name is the first argument, the value the second. */
public class PhpDefineImpl extends PhpNamedElementImpl<StubElement> implements PhpDefine {
  public PhpDefineImpl(ASTNode node) {
    super(node);
  }

  /** The arguments of the call. */
  public PsiElement[] getParameters() {
    ParameterList list = PsiTreeUtil.getChildOfType(this, ParameterList.class);
    // Without an argument list the result is an empty array, so callers check lengths instead of
    // null.
    return list == null ? PsiElement.EMPTY_ARRAY : list.getParameters();
  }

  @Override
  public String getName() {
    PsiElement[] parameters = getParameters();
    // A first argument that is not a string literal, such as a variable, gives no name.
    if (parameters.length == 0 || !(parameters[0] instanceof StringLiteralExpression)) return null;
    String name = ((StringLiteralExpression)parameters[0]).getContents();
    // A leading backslash marks a qualified name and only the part after the last backslash is
    // kept, so '\App\LIMIT' gives 'LIMIT'; 'App\LIMIT' is returned whole.
    return name.startsWith("\\") ? name.substring(name.lastIndexOf('\\') + 1) : name;
  }

  @Override
  public PsiElement getValue() {
    PsiElement[] parameters = getParameters();
    return parameters.length > 1 ? parameters[1] : null;
  }

  @Override
  public String getValuePresentation() {
    PsiElement value = getValue();
    return value == null ? "" : value.getText();
  }
}
