// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

/** Makes named types. */
public final class JSNamedTypeFactory {
  private JSNamedTypeFactory() {
  }

  public static JSType createType(String name, JSTypeSource source, JSTypeContext context) {
    return new JSTypeImpl(source, name, context);
  }

  /** A strict named type, as a declaration in the element writes it. */
  public static JSType createExplicitlyDeclaredType(String name, PsiElement element) {
    return new JSTypeImpl(JSTypeSourceFactory.createTypeSource(element, true), name, JSTypeContext.INSTANCE);
  }

  /** The namespace a class expression provides: its qualified name when it has one. */
  public static JSNamespace buildProvidedNamespace(JSClassExpression classExpression, boolean isStatic) {
    String name = classExpression.getQualifiedName();
    JSTypeContext context = isStatic ? JSTypeContext.STATIC : JSTypeContext.INSTANCE;
    return new JSTypeImpl(JSTypeSourceFactory.createTypeSource(classExpression, true), name == null ? "" : name, context);
  }
}
