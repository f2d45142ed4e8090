package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;

/**
 * The base of import and export specifiers ({@code a} or {@code a as b} in braces): the first identifier child is the
 * reference to the imported or exported name, an alias child declares another local name. A specifier is a reference
 * to what it names.
 */
public abstract class ES6ImportExportSpecifierBase<T extends StubElement> extends JSStubElementImpl<T> {
  protected ES6ImportExportSpecifierBase(ASTNode node) {
    super(node);
  }

  protected ES6ImportExportSpecifierBase(T stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /** The identifier node of the name the specifier refers to; null when there is none. */
  public ASTNode getReferenceElement() {
    // findChildByType looks at direct children only, so an identifier inside the alias child is
    // not found.
    return getNode().findChildByType(JSTokenTypes.IDENTIFIER);
  }

  public String getReferenceName() {
    ASTNode reference = getReferenceElement();
    return reference == null ? null : reference.getText();
  }

  /** The name the specifier declares: that of its alias, else the name it refers to. */
  public String getDeclaredName() {
    PsiElement alias = findChildByType(ES6ElementTypes.IMPORT_SPECIFIER_ALIAS);
    // An alias that is no stub element falls back to the referenced name.
    if (alias instanceof JSStubElementImpl) return ((JSStubElementImpl<?>)alias).getName();
    return getReferenceName();
  }

  public ES6ImportExportDeclaration getDeclaration() {
    // The nearest enclosing import or export declaration; null outside one.
    return PsiTreeUtil.getParentOfType(this, ES6ImportExportDeclaration.class);
  }

  public PsiElement getElement() {
    // The specifier is its own reference element, so ranges are relative to its start.
    return this;
  }

  public TextRange getRangeInElement() {
    ASTNode reference = getReferenceElement();
    // No identifier: an empty range at offset 0.
    if (reference == null) return new TextRange(0, 0);
    // Offset within the specifier: for "a as b" the range is 0..1.
    int start = reference.getPsi().getStartOffsetInParent();
    return new TextRange(start, start + reference.getTextLength());
  }

  public abstract ResolveResult[] multiResolve(boolean incompleteCode);

  /** The one element the name resolves to; null when it resolves to none or to several. */
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // multiResolve(false) asks for results of complete code only.
    return results.length == 1 ? results[0].getElement() : null;
  }
}
