// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;

/** The type of one bigint value. */
public class JSBigIntLiteralTypeImpl extends JSPrimitiveLiteralTypeImpl<java.math.BigInteger> {
  public JSBigIntLiteralTypeImpl(java.math.BigInteger value, boolean allowWidening, JSTypeSource source) {
    super(value, allowWidening, source);
  }

  @Override
  protected JSPrimitiveLiteralTypeImpl<java.math.BigInteger> create(java.math.BigInteger value, boolean allowWidening, JSTypeSource source) {
    return new JSBigIntLiteralTypeImpl(value, allowWidening, source);
  }

  @Override
  protected JSType createPrimitiveType(JSTypeSource source) {
    return new JSBigIntType(true, source, JSTypeContext.INSTANCE);
  }

  @Override
  public String getValueAsString() {
    return getLiteral() + "n";
  }
}
