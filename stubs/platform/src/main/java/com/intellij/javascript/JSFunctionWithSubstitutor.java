// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;

/** A function with the generic arguments applied to it. */
public final class JSFunctionWithSubstitutor {
  private final JSFunction myFunction;
  private final JSTypeSubstitutor mySubstitutor;

  public JSFunctionWithSubstitutor(JSFunction function, JSTypeSubstitutor substitutor) {
    myFunction = function;
    mySubstitutor = substitutor;
  }

  public JSFunction getFunction() {
    return myFunction;
  }

  public JSTypeSubstitutor getSubstitutor() {
    return mySubstitutor;
  }
}
