// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.psi.PsiElement;

/** A type that names a namespace: a class, a module or an object whose members are looked up by qualified name. */
public interface JSNamespace extends JSType {
  JSQualifiedName getQualifiedName();

  default boolean hasQualifiedName() {
    return getQualifiedName() != null;
  }

  /** Whether the namespace is declared in a local scope rather than globally. */
  boolean isLocal();

  /** Whether the type stands for the declaration itself rather than for a value of it. */
  default boolean isDeclaration() {
    return false;
  }

  JSTypeContext getTypeContext();

  JSNamespace copyWithTypeContext(JSTypeContext typeContext);

  default JSContext getJSContext() {
    return getTypeContext() == JSTypeContext.STATIC ? JSContext.STATIC : getTypeContext() == JSTypeContext.INSTANCE ? JSContext.INSTANCE : JSContext.UNKNOWN;
  }

  /** The element a local namespace is declared in. */
  default PsiElement getLocalScope() {
    return null;
  }
}
