/*
 * Represents one named specifier inside an import declaration and acts as its own reference to the
 * exported symbol. Resolution goes through the project's ResolveCache into ES6PsiUtil, and scope
 * processing offers either the alias or the specifier itself as the local declaration. Renaming
 * swaps the reference token for a new identifier. Deleting trims the surrounding import so the
 * result stays valid syntax.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportSpecifierStub;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.validation.HighlightSeverityHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.refactoring.rename.BindablePsiReference;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.PlatformIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ImportSpecifierImpl extends ES6ImportExportSpecifierBase<ES6ImportSpecifierStub>
                                    implements ES6ImportSpecifier, BindablePsiReference, HighlightSeverityHolder {
  public ES6ImportSpecifierImpl(final ASTNode node) {
    super(node);
  }

  public ES6ImportSpecifierImpl(final ES6ImportSpecifierStub stub) {
    super(stub, ES6ElementTypes.IMPORT_SPECIFIER);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // JavaScript visitors get the dedicated import-specifier callback; any other visitor falls
    // back to the generic handling.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitImportSpecifier(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public boolean processDeclarations(@NotNull final PsiScopeProcessor processor, @NotNull final ResolveState state, final PsiElement lastParent, @NotNull PsiElement place) {
    final ES6ImportSpecifierAlias aliasElement = getAlias();
    // Returning true keeps processing going without offering this specifier when the lookup starts
    // from the specifier itself.
    if (place == this) {
      return true;
    }
    // With an alias such as `{a as b}`, the alias is the local declaration and handles the
    // processor; without one, the specifier itself is the declaration.
    return aliasElement != null? aliasElement.processDeclarations(processor, state, lastParent, place) : processor.execute(this, state);
  }

  @Override
  @Nullable
  public ES6ImportSpecifierAlias getAlias() {
    return (ES6ImportSpecifierAlias)getStubOrPsiChild(ES6ElementTypes.IMPORT_SPECIFIER_ALIAS);
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    // Results are cached per element by ResolveCache, so repeated calls reuse one resolution until
    // the cache is dropped.
    ResolveResult[] result =
      ResolveCache.getInstance(getProject()).resolveWithCaching(this, (psiElement, incompleteCode1) -> resolveImportSpecifier((ES6ImportSpecifierImpl)psiElement), true, incompleteCode);
    return result;
  }

  @Override
  public String getName() {
    ES6ImportSpecifierAlias alias = getAlias();
    // An aliased specifier reports no name of its own, because the alias carries the local name.
    return alias != null ? null : getDeclaredName();
  }

  @Override
  public PsiElement setName(@NotNull final String name) throws IncorrectOperationException {
    ASTNode ref = getReferenceElement();
    // With no reference element nothing changes, yet the specifier is still returned.
    if (ref != null) {
      JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(this);
      // The new identifier is built in this file's language dialect so it matches the surrounding
      // tokens.
      ref.getTreeParent().replaceChild(ref, JSChangeUtil.createNameIdentifier(getProject(), name, dialect));
    }

    return this;
  }

  @NotNull
  private static ResolveResult[] resolveImportSpecifier(@NotNull final ES6ImportSpecifier importSpecifier) {
    String referenceName = importSpecifier.getReferenceName();
    // A specifier without a reference name has nothing to look up and resolves to no results.
    if (referenceName == null) return ResolveResult.EMPTY_ARRAY;

    ResolveResult[] result = ES6PsiUtil.resolveSymbolForSpecifier(importSpecifier, false);
    return result;
  }

  @Nullable
  @Override
  public ES6ImportDeclaration getDeclaration() {
    return (ES6ImportDeclaration) super.getDeclaration();
  }

  @Override
  public void delete() throws IncorrectOperationException {
    ES6ImportDeclaration declaration = getDeclaration();
    // Outside an import declaration there is no surrounding syntax to trim, so plain deletion is
    // used.
    if (declaration == null) {
      super.delete();
      return;
    }
    final ES6ImportSpecifier[] specifiers = declaration.getImportSpecifiers();
    final ES6ImportedBinding[] bindings = declaration.getImportedBindings();
    if (specifiers.length == 1) {
      // For `import {a} from 'm'`, removing the last specifier with no default binding leaves
      // nothing to import, so the whole declaration goes.
      if (bindings.length == 0) {
        declaration.delete();
      }
      else {
        // For `import d, {a} from 'm'`, the named-imports group is removed but the default binding
        // `d` is kept, giving `import d from 'm'`.
        final ASTNode namedImports = declaration.getNode().findChildByType(ES6ElementTypes.NAMED_IMPORTS);
        assert namedImports != null;
        deleteSpecifierAndKeepBinding(declaration.getNode(), namedImports);
      }
    }
    else {
      assert specifiers.length > 1;
      // With several specifiers, such as `{a, b}`, only this one and its separating comma are
      // removed, leaving `{a}`.
      JSChangeUtil.removeRangeWithRemovalOfCommas(this, specifiers);
    }
  }

  @Override
  @Nullable
  public Icon getIcon(int flags) {
    return PlatformIcons.IMPORT_ICON;
  }

  public static void deleteSpecifierAndKeepBinding(@NotNull ASTNode declaration, ASTNode specifier) {
    // removes the comma separating the default binding together with the named imports
    ASTNode comma = declaration.findChildByType(JSTokenTypes.COMMA);
    // Without a comma only the specifier node itself is removed.
    ASTNode from = comma == null ? specifier : comma;
    // removeRange leaves its end node in place, so passing the node after the specifier includes
    // the specifier and everything from the comma up to it.
    declaration.removeRange(from, specifier.getTreeNext());
  }
}
