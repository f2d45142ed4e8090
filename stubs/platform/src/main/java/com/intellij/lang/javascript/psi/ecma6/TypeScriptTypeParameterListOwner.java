// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/** A declaration that may have type parameters {@code <T, U>}. */
public interface TypeScriptTypeParameterListOwner extends JSElement {
  TypeScriptTypeParameterList getTypeParameterList();

  default TypeScriptTypeParameter[] getTypeParameters() {
    TypeScriptTypeParameterList list = getTypeParameterList();
    return list == null ? new TypeScriptTypeParameter[0] : list.getTypeParameters();
  }
}
