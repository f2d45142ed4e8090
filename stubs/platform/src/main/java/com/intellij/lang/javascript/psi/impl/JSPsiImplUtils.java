// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

public final class JSPsiImplUtils {
  /** A function with no generic arguments applied. */
  public static final Function<JSFunction, JSFunctionWithSubstitutor> TO_FUNCTION_WITH_SUBSTITUTOR =
    function -> new JSFunctionWithSubstitutor(function, JSTypeSubstitutor.EMPTY);

  private JSPsiImplUtils() {
  }

  /** The qualified name of the namespace of a class. */
  public static JSQualifiedName getNamespaceFromJSNamespace(JSClass jsClass) {
    JSNamespace namespace = jsClass.getJSNamespace();
    JSQualifiedName name = namespace == null ? null : namespace.getQualifiedName();
    return name == null ? null : name.getParent();
  }

  /** The variable an element is the initializer of, as {@code a} of {@code const a = class {}}; null when none. */
  public static JSQualifiedNamedElement getInitializedElement(PsiElement element) {
    PsiElement parent = element.getParent();
    return parent instanceof JSVariable && ((JSVariable)parent).getInitializer() == element ? (JSQualifiedNamedElement)parent : null;
  }

  /** The namespace of the variable an element initializes; null when it initializes none. */
  public static JSNamespace getJSNamespaceFromInitializedElement(PsiElement element) {
    JSQualifiedNamedElement initialized = getInitializedElement(element);
    if (initialized == null) return null;
    String qualifiedName = initialized.getQualifiedName();
    return qualifiedName == null ? null : new com.intellij.lang.javascript.psi.types.JSTypeImpl(
      com.intellij.lang.javascript.psi.types.JSTypeSourceFactory.createTypeSource(initialized, true), qualifiedName,
      com.intellij.lang.javascript.psi.types.JSTypeContext.STATIC);
  }
}
