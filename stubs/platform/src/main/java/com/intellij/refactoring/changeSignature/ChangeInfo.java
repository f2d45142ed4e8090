// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.changeSignature;

import com.intellij.psi.PsiElement;

/** What a change of a function's signature is: the function, its new name and whether name, parameters or return type change. */
public interface ChangeInfo {
  PsiElement getMethod();

  String getNewName();

  boolean isNameChanged();

  boolean isParameterSetOrOrderChanged();

  boolean isReturnTypeChanged();
}
