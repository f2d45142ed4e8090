// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

/** The type {@code void}. */
public class JSVoidType extends JSPrimitiveType {
  public JSVoidType(JSTypeSource source) {
    super(source);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSVoidType(source);
  }

  @Override
  public String getPrimitiveName() {
    return "void";
  }

  @Override
  public String getDefaultValue() {
    return "undefined";
  }
}
