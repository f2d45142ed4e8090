// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;

/** A substitution that substitutes each nested type on its own. */
public class JSTypeSubstitutionContextImpl implements JSTypeSubstitutionContext {
  @Override
  public JSType substituteNested(JSType type) {
    return type.substitute(this);
  }
}
