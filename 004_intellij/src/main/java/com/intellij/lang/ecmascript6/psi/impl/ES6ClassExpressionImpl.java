/*
 * Models a class written as an expression rather than a declaration, adding namespace lookup,
 * in-place replacement and name-identifier lookup on top of the shared ES6 class behaviour. The
 * namespace answers come from the stub when one is attached. Otherwise they come from the element
 * this expression initializes. The two static helpers hold that logic so other class-expression
 * types can reuse it.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ClassExpression;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ClassStub;
import com.intellij.lang.ecmascript6.types.ES6ClassExpressionElementType;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSClassBase;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ClassExpressionImpl extends ES6ClassImpl implements ES6ClassExpression {

  public ES6ClassExpressionImpl(ASTNode node) {
    super(node);
  }

  public ES6ClassExpressionImpl(final ES6ClassStub stub, ES6ClassExpressionElementType nodeType)
  {
    super(stub, nodeType);
  }

  @Override
  public JSExpression replace(JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Override
  @Nullable
  public JSQualifiedName getNamespace() {
    return JSPsiImplUtils.getNamespaceFromJSNamespace(this);
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    return isNamespaceExplicitlyDeclaredImpl(this);
  }

  @Override
  @NotNull
  public JSNamespace getJSNamespace() {
    // A stub or initialized element can supply the namespace; when neither does, the inherited
    // namespace is used so the result is never null.
    final JSNamespace namespace = getJSNamespaceImpl(this);
    final JSNamespace namespace1 = namespace != null ? namespace : super.getJSNamespace();
    return namespace1;
  }

  @Nullable
  public PsiElement getOwnNameIdentifier() {
    // Looks only for the class expression's own name node, so an anonymous class expression yields
    // null.
    final ASTNode nameIdentifier = JSClassBase.findOwnNameIdentifier(getNode());
    return nameIdentifier != null ? nameIdentifier.getPsi() : null;
  }

  @Nullable
  public static <T extends ES6ClassImpl & ES6ClassExpression> JSNamespace getJSNamespaceImpl(T current) {
    // The green stub is the one still held while the AST may be loaded, so reading it avoids
    // parsing the file.
    final ES6ClassStub stub = (ES6ClassStub)current.getGreenStub();
    if (stub != null) return stub.getJSNamespace();
    // Without a stub, the namespace of the element this class expression initializes is used.
    return JSPsiImplUtils.getJSNamespaceFromInitializedElement(current);
  }

  public static <T extends ES6ClassImpl & ES6ClassExpression> boolean isNamespaceExplicitlyDeclaredImpl(T current) {
    final ES6ClassStub stub = (ES6ClassStub)current.getGreenStub();
    if (stub != null) return stub.isNamespaceExplicitlyDeclared();

    final JSQualifiedNamedElement element = JSPsiImplUtils.getInitializedElement(current);
    // Without a stub, the answer is false unless an initialized element exists and declares its
    // namespace explicitly.
    return element != null && element.isNamespaceExplicitlyDeclared();
  }
}
