// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;

/** The type {@code bigint}. */
public class JSBigIntType extends JSPrimitiveType {
  public JSBigIntType(boolean primitive, JSTypeSource source, JSTypeContext context) {
    super(primitive, source, context);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSBigIntType(isPrimitive(), source, getTypeContext());
  }

  @Override
  public String getPrimitiveName() {
    return "bigint";
  }

  @Override
  protected boolean isLiteralOfThis(JSType type) {
    return type instanceof JSBigIntLiteralTypeImpl;
  }

  @Override
  public String getDefaultValue() {
    return "0n";
  }
}
