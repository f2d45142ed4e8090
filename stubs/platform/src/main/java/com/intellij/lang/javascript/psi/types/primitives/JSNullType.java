// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

/** The type {@code null}. */
public class JSNullType extends JSPrimitiveType {
  public JSNullType(JSTypeSource source) {
    super(source);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSNullType(source);
  }

  @Override
  public String getPrimitiveName() {
    return "null";
  }
}
