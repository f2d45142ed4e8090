// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

import java.util.Collection;

/** A type that knows the elements declaring it. */
public interface JSTypeWithDeclarations extends JSType {
  Collection<PsiElement> getDeclarations();
}
