// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeContext;

/** The type {@code Function}. */
public class JSPrimitiveFunctionType extends JSPrimitiveType {
  public JSPrimitiveFunctionType(boolean primitive, JSTypeSource source, JSTypeContext context) {
    super(primitive, source, context);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSPrimitiveFunctionType(isPrimitive(), source, getTypeContext());
  }

  @Override
  public String getPrimitiveName() {
    return "Function";
  }
}
