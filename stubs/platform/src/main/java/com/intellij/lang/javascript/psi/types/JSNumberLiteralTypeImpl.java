// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;

/** The type of one number value. */
public class JSNumberLiteralTypeImpl extends JSPrimitiveLiteralTypeImpl<Double> {
  public JSNumberLiteralTypeImpl(Double value, boolean allowWidening, JSTypeSource source) {
    super(value, allowWidening, source);
  }

  @Override
  protected JSPrimitiveLiteralTypeImpl<Double> create(Double value, boolean allowWidening, JSTypeSource source) {
    return new JSNumberLiteralTypeImpl(value, allowWidening, source);
  }

  @Override
  protected JSType createPrimitiveType(JSTypeSource source) {
    return new JSNumberType(true, source, JSTypeContext.INSTANCE);
  }

  @Override
  public String getValueAsString() {
    return String.valueOf(getLiteral()).endsWith(".0") ? String.valueOf(getLiteral().longValue()) : String.valueOf(getLiteral());
  }
}
