// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;

/** The type {@code number}. */
public class JSNumberType extends JSPrimitiveType {
  public JSNumberType(boolean primitive, JSTypeSource source, JSTypeContext context) {
    super(primitive, source, context);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSNumberType(isPrimitive(), source, getTypeContext());
  }

  @Override
  public String getPrimitiveName() {
    return "number";
  }

  @Override
  protected boolean isLiteralOfThis(JSType type) {
    return type instanceof JSNumberLiteralTypeImpl;
  }

  @Override
  public String getDefaultValue() {
    return "0";
  }
}
