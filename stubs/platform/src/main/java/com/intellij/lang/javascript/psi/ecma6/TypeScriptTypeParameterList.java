// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/** The type parameters of a declaration. */
public interface TypeScriptTypeParameterList extends JSElement {
  TypeScriptTypeParameter[] getTypeParameters();
}
