// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

/** {@code import a, {b, c as d} from "m"}: the default binding is a child, the specifiers are in the named imports child. */
public class ES6ImportDeclarationImpl extends JSStubElementImpl<StubElement> implements ES6ImportDeclaration {
  public ES6ImportDeclarationImpl(ASTNode node) {
    super(node);
  }

  @Override
  public ES6ImportSpecifier[] getImportSpecifiers() {
    List<ES6ImportSpecifier> specifiers = new java.util.ArrayList<>();
    for (PsiElement child : getChildren()) {
      if (child instanceof ES6ImportSpecifier) specifiers.add((ES6ImportSpecifier)child);
      else if (!(child instanceof ES6ImportedBinding)) specifiers.addAll(PsiTreeUtil.findChildrenOfType(child, ES6ImportSpecifier.class));
    }
    return specifiers.toArray(new ES6ImportSpecifier[0]);
  }

  @Override
  public ES6ImportedBinding[] getImportedBindings() {
    return findChildrenByClass(ES6ImportedBinding.class);
  }

  @Override
  public ES6FromClause getFromClause() {
    return findChildByClass(ES6FromClause.class);
  }

  /**
   * This stub always returns IMPORT, even for an import type declaration, which the host gives its
   * own prefix kind.
   */
  @Override
  public ImportExportPrefixKind getImportExportPrefixKind() {
    return ImportExportPrefixKind.IMPORT;
  }

  private <C> C[] findChildrenByClass(Class<C> aClass) {
    List<C> result = new java.util.ArrayList<>();
    for (PsiElement child : getChildren()) if (aClass.isInstance(child)) result.add(aClass.cast(child));
    @SuppressWarnings("unchecked") C[] array = (C[])java.lang.reflect.Array.newInstance(aClass, result.size());
    return result.toArray(array);
  }
}
