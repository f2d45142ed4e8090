// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.psi.PsiElement;

import java.util.List;

/** A call as overload resolution sees it: its argument types, explicit type arguments and place. */
public interface JSCallItem {
  boolean isNewExpression();

  PsiElement getPsiContext();

  JSTypeDeclaration[] getTypeArguments();

  List<JSType> getArgumentTypes();
}
