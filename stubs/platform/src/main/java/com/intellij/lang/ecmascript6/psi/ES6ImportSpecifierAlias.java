// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

/** The local name {@code b} of {@code import {a as b}}. */
public interface ES6ImportSpecifierAlias extends JSNamedElement {
  boolean processDeclarations(PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place);
}
