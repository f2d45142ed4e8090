// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;

/** A variable the language declares without code, as {@code arguments} in a function. */
public class ImplicitJSVariableImpl extends JSImplicitElementImpl {
  public ImplicitJSVariableImpl(JSImplicitElementImpl.Builder builder) {
    super(builder);
  }
}
