// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;

/** The type {@code boolean}. */
public class JSBooleanType extends JSPrimitiveType {
  public JSBooleanType(boolean primitive, JSTypeSource source, JSTypeContext context) {
    super(primitive, source, context);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSBooleanType(isPrimitive(), source, getTypeContext());
  }

  @Override
  public String getPrimitiveName() {
    return "boolean";
  }

  @Override
  protected boolean isLiteralOfThis(JSType type) {
    return type instanceof JSBooleanLiteralTypeImpl;
  }

  @Override
  public String getDefaultValue() {
    return "false";
  }
}
