// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunction;

/** A TypeScript function or method. */
public interface TypeScriptFunction extends JSFunction, TypeScriptTypeParameterListOwner {
  /** Whether the function is an overload signature without a body. */
  boolean isOverloadDeclaration();
}
