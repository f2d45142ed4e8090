// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeContext;

/** The type {@code int}. */
public class JSIntType extends JSNumberType {
  public JSIntType(boolean primitive, JSTypeSource source, JSTypeContext context) {
    super(primitive, source, context);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSIntType(isPrimitive(), source, getTypeContext());
  }

  @Override
  public String getPrimitiveName() {
    return "int";
  }
}
