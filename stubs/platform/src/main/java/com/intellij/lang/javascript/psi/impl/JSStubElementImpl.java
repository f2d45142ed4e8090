// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.stubs.StubElement;

/**
 * The base of JavaScript PSI: an element made from a tree node or from a stub. Its name is the text of its identifier
 * child; it is exported when an {@code export} keyword is among its children, exported as default when a
 * {@code default} keyword is too.
 */
public class JSStubElementImpl<T extends StubElement> extends StubBasedPsiElementBase<T> implements JSElement {
  public JSStubElementImpl(ASTNode node) {
    super(node);
  }

  public JSStubElementImpl(T stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public String getName() {
    T stub = getStub();
    if (stub instanceof NamedStub) return ((NamedStub<?>)stub).getName();
    PsiElement identifier = getNameIdentifier();
    return identifier == null ? null : identifier.getText();
  }

  public PsiElement getNameIdentifier() {
    return findChildByType(JSTokenTypes.IDENTIFIER);
  }

  /** Puts an identifier of the new name in the place of the name identifier. */
  public PsiElement setName(String name) {
    PsiElement identifier = getNameIdentifier();
    if (identifier != null) replaceChild(identifier, new LeafPsiElement(JSTokenTypes.IDENTIFIER, name));
    return this;
  }

  public boolean isExported() {
    return findChildByType(JSTokenTypes.EXPORT_KEYWORD) != null;
  }

  public boolean isExportedWithDefault() {
    return isExported() && findChildByType(JSTokenTypes.DEFAULT_KEYWORD) != null;
  }

  public boolean isNamespaceExplicitlyDeclared() {
    return false;
  }

  public JSExpression replace(JSExpression other) {
    return (JSExpression)replace((PsiElement)other);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + (getName() == null ? "" : ":" + getName());
  }
}
