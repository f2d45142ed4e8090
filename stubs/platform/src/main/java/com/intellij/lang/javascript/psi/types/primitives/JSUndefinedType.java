// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

/** The type {@code undefined}. */
public class JSUndefinedType extends JSPrimitiveType {
  public JSUndefinedType(JSTypeSource source) {
    super(source);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSUndefinedType(source);
  }

  @Override
  public String getPrimitiveName() {
    return "undefined";
  }

  @Override
  public String getDefaultValue() {
    return "undefined";
  }
}
