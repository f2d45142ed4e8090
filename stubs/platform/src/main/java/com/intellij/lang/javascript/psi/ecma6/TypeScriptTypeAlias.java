// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;

/** A type alias {@code type A = B}. */
public interface TypeScriptTypeAlias extends JSClass, TypeScriptTypeParameterListOwner {
  JSTypeDeclaration getTypeDeclaration();

  /** The aliased type. */
  JSType getParsedTypeDeclaration();
}
