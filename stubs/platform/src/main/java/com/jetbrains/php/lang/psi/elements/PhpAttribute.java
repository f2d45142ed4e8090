// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionClassConstantArgument;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpAttribute extends PhpPsiElement, ParameterListOwner {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpAttribute(this);
    else visitor.visitElement(this);
  }

  /** The fully qualified name of the attribute's class. */
  String getFQN();

  /** The arguments. */
  PsiElement[] getParameters();

  default PsiElement getParameter(int index) {
    PsiElement[] parameters = getParameters();
    return index >= 0 && index < parameters.length ? parameters[index] : null;
  }

  default ClassReference getClassReference() {
    return PsiTreeUtil.getChildOfType(this, ClassReference.class);
  }

  default ParameterList getParameterList() {
    return PsiTreeUtil.getChildOfType(this, ParameterList.class);
  }

  /** The arguments as written, in order; a class constant one by its class and name. */
  default java.util.List<PhpExpectedFunctionArgument> getArgumentsValues() {
    PsiElement[] parameters = getParameters();
    java.util.List<PhpExpectedFunctionArgument> arguments = new java.util.ArrayList<>();
    for (int i = 0; i < parameters.length; i++) {
      PsiElement parameter = parameters[i];
      PsiElement classReference = parameter instanceof ClassConstantReference ? ((ClassConstantReference)parameter).getClassReference() : null;
      arguments.add(classReference instanceof ClassReference
                    ? new PhpExpectedFunctionClassConstantArgument(((ClassReference)classReference).getFQN(),
                                                                   ((ClassConstantReference)parameter).getName(), i, 0, null, false, false)
                    : new PhpExpectedFunctionArgument(i, parameter.getText()));
    }
    return arguments;
  }
}
