// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiNamedElement;

/** A type parameter. */
public interface TypeScriptTypeParameter extends JSElement, PsiNamedElement {
  /** The constraint {@code extends C}; null when none is written. */
  TypeScriptType getTypeConstraint();

  default JSTypeSubstitutor.JSTypeGenericId getGenericId() {
    return new JSTypeSubstitutor.StringGenericId(getName());
  }
}
