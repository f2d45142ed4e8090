// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.psi.PsiElement;

import java.util.List;

/** The narrowing and widening of types by TypeScript's guards. */
public final class TypeScriptTypeGuard {
  private TypeScriptTypeGuard() {
  }

  /** The type of an optional value: the type or undefined. */
  public static JSType wrapWithUndefined(JSType type, PsiElement context) {
    if (type == null) return null;
    return JSCompositeTypeImpl.createUnion(type.getSource(), List.of(type, new JSUndefinedType(type.getSource())));
  }
}
