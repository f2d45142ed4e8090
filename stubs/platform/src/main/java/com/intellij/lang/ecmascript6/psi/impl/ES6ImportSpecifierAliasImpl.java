// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.stubs.StubElement;

/** The alias {@code b} of {@code import {a as b}}: named by its identifier, it declares that local name. */
public class ES6ImportSpecifierAliasImpl extends JSStubElementImpl<StubElement> implements ES6ImportSpecifierAlias {
  public ES6ImportSpecifierAliasImpl(ASTNode node) {
    super(node);
  }

  @Override
  public boolean processDeclarations(PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) {
    return processor.execute(this, state);
  }
}
